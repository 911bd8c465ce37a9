/*
 * The functions that the scripts of the taglib.bootstrap tags call.
 */

// bootstrap-table has getVisibleFields but does not list it as a public method; the datatable's
// column switch asks for it.
$.fn.bootstrapTable.methods.push('getVisibleFields');

// datatable: loads the grid from url, paged on the server (page, rows) with the fields of its
// query form (data-query-form).
function loadGridData(id, url) {
	var grid = $('#' + id);
	grid.bootstrapTable('refreshOptions', {
		url: url,
		sidePagination: 'server',
		queryParams: function (params) {
			var query = {page: params.offset / params.limit + 1, rows: params.limit};
			$.each($('#' + grid.data('queryForm')).serializeArray(), function (i, field) {
				query[field.name] = field.value;
			});
			return query;
		}
	});
}

// datatable: the operate column shows the page's row buttons (the ibutton tags in #operateButtons)
function operateFormatter() {
	return $('#operateButtons').html();
}

// datatable: the row buttons call the page's operateEdit(row) and operateRemove(row)
var operateEvents = {
	'click .edit': function (e, value, row) {
		operateEdit(row);
	},
	'click .remove': function (e, value, row) {
		operateRemove(row);
	}
};

// datatable: rows keep the table's own style
function rowStyle() {
	return {};
}

// combobox with a paged url: fills the options from the first page of the url's rows ({id, text})
function initcombobox(id, url, label, allowclear) {
	$.getJSON(url, {page: 1, rows: 100}, function (data) {
		var select = $('#' + id).attr('title', label);
		if (allowclear) {
			select.append($('<option value=""></option>').text('全部'));
		}
		$.each(data.rows || data, function (i, option) {
			select.append($('<option></option>').val(option.id).text(option.text));
		});
	});
}

// popupbox: opens the page's #SelectionsWindow with its #SelectionsGrid loaded
function showSelectionWindow() {
	loadSelectionGridData();
	$('#SelectionsWindow').modal('show');
}
