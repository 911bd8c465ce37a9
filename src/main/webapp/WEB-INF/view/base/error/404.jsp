<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>404 页面不存在</title></head>
<body>
	<h1>404</h1>
	<p>页面不存在</p>
	<p><a href="${pageContext.request.contextPath}/dict/index">返回</a></p>
</body>
</html>
