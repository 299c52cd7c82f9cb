<%@ page contentType="text/html;charset=UTF-8" import="com.alibaba.buc.sso.client.util.*,com.alibaba.fastjson.JSON" %>
<!DOCTYPE html>
<html>
<head><title>SSO example</title></head>
<body>
<h1>SSO example</h1>
<pre>
findUser:          <%= JSON.toJSONString(SimpleUserUtil.findUser(request)) %>
getBucSSOUser:     <%= JSON.toJSONString(SimpleUserUtil.getBucSSOUser(request)) %>
getBucSSOUserLang: <%= SimpleUserUtil.getBucSSOUserLang(request) %>
getBucSsoTicket:   <%= BucSSOClientUtil.getBucSsoTicket(request) %>
</pre>
<p><a href="bucSSORefresh?var=lang&amp;value=en">English</a> | <a href="bucSSOLogout">Sign out</a></p>
</body>
</html>
