<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="b" uri="http://www.cydetro.com/tags/bootstrap" %>
<b:html>
<head>
	<meta charset="UTF-8">
	<title>数据字典</title>
	<link rel="icon" href="data:,">
	<link rel="stylesheet" href="${pageContext.request.contextPath}/webjars/bootstrap/3.4.1/css/bootstrap.min.css">
	<link rel="stylesheet" href="${pageContext.request.contextPath}/webjars/bootstrap-table/1.11.1/dist/bootstrap-table.min.css">
	<link rel="stylesheet" href="${pageContext.request.contextPath}/webjars/bootstrapvalidator/0.5.3/css/bootstrapValidator.min.css">
	<script src="${pageContext.request.contextPath}/webjars/jquery/1.12.4/jquery.min.js"></script>
	<script src="${pageContext.request.contextPath}/webjars/bootstrap/3.4.1/js/bootstrap.min.js"></script>
	<script src="${pageContext.request.contextPath}/webjars/bootstrap-table/1.11.1/dist/bootstrap-table.min.js"></script>
	<script src="${pageContext.request.contextPath}/webjars/bootstrapvalidator/0.5.3/js/bootstrapValidator.min.js"></script>
	<script src="${pageContext.request.contextPath}/static/js/platform.js"></script>
</head>
<body>
<div class="container-fluid">
	<h3>数据字典</h3>
	<form id="dictQuery" class="form-inline">
		<b:textbox id="q_catalogcode" name="catalogcode" label="目录编码" />
		<b:textbox id="q_catalogname" name="catalogname" label="目录名称" />
		<b:textbox id="q_dictvalue" name="dictvalue" label="字典描述" />
		<button type="button" class="btn btn-primary btn-sm" onclick="loaddictGridData()">查询</button>
	</form>
	<div id="dictToolbar">
		<b:button id="dict_add" text="新增" iconclass="glyphicon glyphicon-plus" onclick="dictAdd()" />
		<b:button id="dict_edit" text="编辑" iconclass="glyphicon glyphicon-pencil" onclick="dictEdit()" />
		<b:button id="dict_delete" text="删除" iconclass="glyphicon glyphicon-trash" onclick="dictDelete()" />
	</div>
	<b:datatable id="dictGrid" entities="com.cydetro.core.platform.model.Dictionary" url="/dict/list" toolbar="dictToolbar" queryformid="dictQuery" showcrud="false" />
	<div id="operateButtons" style="display:none">
		<b:ibutton id="dict_row_edit" btnclass="edit" text="编辑" />
		<b:ibutton id="dict_row_delete" btnclass="remove" iconclass="glyphicon glyphicon-trash" text="删除" />
	</div>
	<h4>字典信息</h4>
	<form id="dictForm" class="form-inline">
		<input type="hidden" id="f_id" name="id" value="-1" />
		<b:textbox id="f_catalogcode" name="catalogcode" label="目录编码" require="true" />
		<b:textbox id="f_catalogname" name="catalogname" label="目录名称" />
		<b:textbox id="f_dictcode" name="dictcode" label="字典编码" require="true" />
		<b:textbox id="f_dictname" name="dictname" label="字典名称" />
		<b:textbox id="f_dictvalue" name="dictvalue" label="字典描述" />
		<button type="button" id="dictSaveButton" class="btn btn-primary btn-sm" onclick="dictSave()">保存</button>
		<span id="dictMessage"></span>
	</form>
</div>
<script type="text/javascript">
	var ctx = '${pageContext.request.contextPath}';
	$(function () {
		$('#dictForm').bootstrapValidator();
	});
	function dictAdd() {
		$('#dictForm')[0].reset();
		$('#dictForm').data('bootstrapValidator').resetForm();
		$('#f_id').val(-1);
	}
	function dictFill(row) {
		$.each(row, function (name, value) {
			$('#dictForm [name="' + name + '"]').val(value);
		});
	}
	function dictRemove(ids) {
		$.ajax({url: ctx + '/dict/' + ids.join(',') + '/', type: 'DELETE', dataType: 'json', success: function (message) {
			$('#dictMessage').text(message.msg);
			loaddictGridData();
		}});
	}
	function dictEdit() {
		var rows = $('#dictGrid').bootstrapTable('getSelections');
		if (rows.length > 0) {
			dictFill(rows[0]);
		}
	}
	function dictDelete() {
		dictRemove($.map($('#dictGrid').bootstrapTable('getSelections'), function (row) { return row.id; }));
	}
	function dictSave() {
		var validator = $('#dictForm').data('bootstrapValidator');
		if (!validator.validate().isValid()) {
			return;
		}
		$.post(ctx + '/dict', $('#dictForm').serialize(), function (message) {
			$('#dictMessage').text(message.msg);
			if (message.success) {
				dictAdd();
				loaddictGridData();
			}
		}, 'json');
	}
	function operateEdit(row) {
		dictFill(row);
	}
	function operateRemove(row) {
		dictRemove([row.id]);
	}
</script>
</body>
</b:html>
