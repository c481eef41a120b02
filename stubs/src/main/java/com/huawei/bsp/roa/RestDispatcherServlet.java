/*
 * Stand-in for the ROA framework's REST dispatcher: serves every Spring bean whose class or interface
 * carries @Path. A route is the type's @Path plus the method's @Path (read from the method or a method
 * it overrides); @PathParam and @QueryParam parameters come from the URL (a missing primitive one is 0
 * or false), a HttpContext parameter gets the call, the one unannotated parameter is the body (a String
 * as sent, other types read from JSON; null when empty). A result that is not a String is written as JSON; a
 * ServiceException becomes its HTTP status.
 */
package com.huawei.bsp.roa;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.exception.IllegalServiceException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RestDispatcherServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RestDispatcherServlet.class);

    private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)\\s*(?::\\s*([^}]+))?}");

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final List<Route> routes = new ArrayList<>();

    @Override
    public void init() {
        ApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        for (String name : context.getBeanDefinitionNames()) {
            Class<?> type = context.getType(name);
            if (type == null || ROA.findPath(type) == null) {
                continue;
            }
            Object bean = context.getBean(name);
            try {
                ROA.addRestfulService(bean);
            } catch (IllegalServiceException e) {
                continue;
            }
            String base = ROA.findPath(type).getAnnotation(Path.class).value();
            for (Method method : AopUtils.getTargetClass(bean).getMethods()) {
                addRoute(bean, base, method);
            }
        }
        routes.sort(Comparator.comparingInt((Route r) -> r.variables.size())
            .thenComparing(r -> -r.template.length()));
        routes.forEach(r -> LOGGER.info("REST route {} {}", r.httpMethod, r.template));
    }

    private void addRoute(Object bean, String base, Method method) {
        Method declared = annotated(method);
        if (declared == null) {
            return;
        }
        String httpMethod = declared.isAnnotationPresent(POST.class) ? "POST"
            : declared.isAnnotationPresent(PUT.class) ? "PUT" : "GET";
        String template = ("/" + base + "/" + declared.getAnnotation(Path.class).value()).replaceAll("/+", "/");
        if (template.length() > 1 && template.endsWith("/")) {
            template = template.substring(0, template.length() - 1);
        }
        for (Route route : routes) {
            if (route.template.equals(template) && route.httpMethod.equals(httpMethod)) {
                return;
            }
        }
        routes.add(new Route(bean, method, declared, httpMethod, template));
    }

    /**
     * The method itself or the method it overrides that carries @GET, @POST or @PUT, or null.
     */
    private static Method annotated(Method method) {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = method.getDeclaringClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            types.add(c);
            types.addAll(List.of(c.getInterfaces()));
        }
        for (Class<?> type : types) {
            try {
                Method candidate = type.getDeclaredMethod(method.getName(), method.getParameterTypes());
                if ((candidate.isAnnotationPresent(GET.class) || candidate.isAnnotationPresent(POST.class)
                    || candidate.isAnnotationPresent(PUT.class))
                    && candidate.isAnnotationPresent(Path.class)) {
                    return candidate;
                }
            } catch (NoSuchMethodException e) {
                continue;
            }
        }
        return null;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.httpMethod.equals(req.getMethod()) && matcher.matches()
                && ROA.getRestfulServices().contains(route.bean)) {
                handle(route, matcher, req, resp);
                return;
            }
        }
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no REST route for " + req.getMethod() + " " + path);
    }

    private void handle(Route route, Matcher matcher, HttpServletRequest req, HttpServletResponse resp)
        throws IOException {
        Object result;
        try {
            Method target = route.declared.getDeclaringClass().isInterface() ? route.declared : route.method;
            result = target.invoke(route.bean, arguments(route, matcher, req, resp));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ServiceException) {
                ServiceException se = (ServiceException) cause;
                LOGGER.warn("REST {} {} failed: {} {}", req.getMethod(), req.getPathInfo(), se.getId(), se.getMessage());
                writeError(resp, se.getHttpCode() > 0 ? se.getHttpCode() : 500, se.getMessage());
            } else {
                LOGGER.error("REST {} {} failed", req.getMethod(), req.getPathInfo(), cause);
                writeError(resp, 500, String.valueOf(cause));
            }
            return;
        } catch (IllegalAccessException | IllegalArgumentException e) {
            LOGGER.warn("REST {} {}: bad request", req.getMethod(), req.getPathInfo(), e);
            writeError(resp, 400, e.getMessage());
            return;
        }
        if (resp.isCommitted() || result == null) {
            return;
        }
        Produces produces = route.declared.getAnnotation(Produces.class);
        resp.setContentType((produces == null ? "application/json" : produces.value()[0]) + ";charset=UTF-8");
        String body = result instanceof String ? (String) result : MAPPER.writeValueAsString(result);
        resp.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeError(HttpServletResponse resp, int status, String message) throws IOException {
        if (!resp.isCommitted()) {
            resp.reset();
            resp.setStatus(status);
            resp.setContentType("text/plain;charset=UTF-8");
            resp.getOutputStream().write(String.valueOf(message).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object[] arguments(Route route, Matcher matcher, HttpServletRequest req, HttpServletResponse resp)
        throws IOException {
        Parameter[] params = route.declared.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Class<?> type = params[i].getType();
            PathParam pathParam = params[i].getAnnotation(PathParam.class);
            QueryParam queryParam = params[i].getAnnotation(QueryParam.class);
            if (pathParam != null) {
                int group = route.variables.indexOf(pathParam.value());
                args[i] = convert(group < 0 ? null : decode(matcher.group(group + 1)), type);
            } else if (queryParam != null) {
                args[i] = convert(req.getParameter(queryParam.value()), type);
            } else if (type == HttpContext.class) {
                args[i] = new HttpContext(req, resp);
            } else if (type == HttpServletRequest.class) {
                args[i] = req;
            } else if (type == HttpServletResponse.class) {
                args[i] = resp;
            } else {
                String body = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
                args[i] = body.isEmpty() ? null
                    : type == String.class ? body : MAPPER.readValue(body, MAPPER.constructType(params[i].getParameterizedType()));
            }
        }
        return args;
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Object convert(String value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        return type == String.class ? value : MAPPER.convertValue(value, type);
    }

    private static final class Route {
        private final Object bean;

        private final Method method;

        private final Method declared;

        private final String httpMethod;

        private final String template;

        private final List<String> variables = new ArrayList<>();

        private final Pattern pattern;

        private Route(Object bean, Method method, Method declared, String httpMethod, String template) {
            this.bean = bean;
            this.method = method;
            this.declared = declared;
            this.httpMethod = httpMethod;
            this.template = template;
            StringBuilder regex = new StringBuilder();
            Matcher m = VARIABLE.matcher(template);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start())));
                regex.append('(').append(m.group(2) == null ? "[^/]+" : m.group(2).trim()).append(')');
                variables.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last))).append("/?");
            this.pattern = Pattern.compile(regex.toString());
        }
    }
}
