<% response.sendRedirect(request.getContextPath() + "/faces/login.jsp"); %>
