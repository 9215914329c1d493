/* Stand-in for the service grid's deployment descriptor loader (not served by any registry); written from its callers. */
package org.jini.rio.opstring;

/*
 * Descriptor format (plain XML, invented for this stand-in): the root is one <opstring name="...">
 * or an <opstrings> holding several. An <opstring> holds <service> elements and may hold nested
 * <opstring> elements. A <service name="..."> may have the attributes provision ("dynamic", the
 * default, or "external"), planned (instances, default 1) and groups (comma-separated lookup
 * groups, default the loader's default groups), and holds
 * <param name="..." value="..."/> elements, its parameters. A service override is a descriptor in
 * the same format whose services replace the same-named services of every descriptor parsed.
 */

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Parses deployment descriptors into OperationalStrings. */
public class OpStringLoader {

    private final ClassLoader classLoader;
    private String[] defaultGroups;
    private String serviceOverride;

    /** The class loader resolves descriptor names that are neither files nor URLs. */
    public OpStringLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setDefaultGroups(String[] groups) {
        defaultGroups = groups;
    }

    /** The stand-in grid loads no code from a codebase: the export jars and codebase are not kept. */
    public void setDefaultExportJars(String[] jars) {
    }

    /**
     * The codebase override is ignored in this stub, unlike the grid's own loader, which uses it
     * to set where the parsed services' code is served from.
     */
    public void setCodebaseOverride(String codebase) {
    }

    /** The location of a service override descriptor; read when a descriptor is parsed. */
    public void setServiceOverride(String location) {
        serviceOverride = location;
    }

    /** location: a file path, a class loader resource name or a URL. */
    public OperationalString[] parseOperationalString(String location) throws Exception {
        return parseOperationalString(toURL(location));
    }

    public OperationalString[] parseOperationalString(File file) throws Exception {
        return parseOperationalString(file.toURI().toURL());
    }

    public OperationalString[] parseOperationalString(URL url) throws Exception {
        Element root = read(url);
        Map<String, Element> overrides = new HashMap<String, Element>();
        if (serviceOverride != null) {
            NodeList services = read(toURL(serviceOverride)).getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++)
                overrides.put(((Element) services.item(i)).getAttribute("name"), (Element) services.item(i));
        }
        List<Element> opStringElements = "opstring".equals(root.getTagName()) ? List.of(root) : children(root, "opstring");
        OperationalString[] opStrings = new OperationalString[opStringElements.size()];
        for (int i = 0; i < opStrings.length; i++)
            opStrings[i] = toOpString(opStringElements.get(i), url, overrides);
        return opStrings;
    }

    private URL toURL(String location) throws IOException {
        File file = new File(location);
        if (file.exists())
            return file.toURI().toURL();
        URL resource = classLoader == null ? null : classLoader.getResource(location);
        return resource != null ? resource : new URL(location);
    }

    private static Element read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private OperationalString toOpString(Element element, URL loadedFrom, Map<String, Element> overrides) {
        String name = element.getAttribute("name");
        List<ServiceElement> services = new ArrayList<ServiceElement>();
        for (Element service : children(element, "service")) {
            Element override = overrides.get(service.getAttribute("name"));
            services.add(toServiceElement(override != null ? override : service, name));
        }
        List<OperationalString> nested = new ArrayList<OperationalString>();
        for (Element child : children(element, "opstring"))
            nested.add(toOpString(child, loadedFrom, overrides));
        return new OperationalString(name, services.toArray(new ServiceElement[0]),
                nested.toArray(new OperationalString[0]), loadedFrom);
    }

    private ServiceElement toServiceElement(Element service, String opStringName) {
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        for (Element param : children(service, "param"))
            parameters.put(param.getAttribute("name"), param.getAttribute("value"));
        String[] groups = split(service.getAttribute("groups"));
        ServiceBeanConfig config = new ServiceBeanConfig(service.getAttribute("name"), opStringName,
                groups != null ? groups : defaultGroups, parameters);
        String planned = service.getAttribute("planned");
        int provisionType = "external".equals(service.getAttribute("provision")) ? 0 : 1;
        return new ServiceElement(config, provisionType, planned.length() == 0 ? 1 : Integer.parseInt(planned.trim()));
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && tag.equals(((Element) node).getTagName()))
                result.add((Element) node);
        return result;
    }

    private static String[] split(String list) {
        return list.trim().length() == 0 ? null : list.trim().split("\\s*,\\s*");
    }
}
