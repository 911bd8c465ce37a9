<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>500 系统错误</title></head>
<body>
	<h1>500</h1>
	<p>系统错误</p>
	<p><a href="${pageContext.request.contextPath}/dict/index">返回</a></p>
</body>
</html>
