/* Stand-in for the processing unit deployer that the console loads by name (not served by any registry); written from its callers. */
package org.openspaces.pu.container.servicegrid.deploy;

import com.mileren.grid.gsm.GSM;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceElement;

/**
 * Builds the deployment of a processing unit from the console's arguments: options, then the PU
 * name (as the GSM lists it) or path, last. The deployment and its one service are named after the
 * PU (without folder and .jar/.zip) or -override-name; "-cluster total_members=N[,B]" plans N
 * instances with B backups each (N * (1 + B) in all, else 1). The service's parameters hold the
 * options: "pu", "cluster.total_members", "cluster.number_of_backups", "cluster.schema" (and any
 * other cluster key as "cluster.key"), "max-instances-per-vm", "max-instances-per-machine" (Integer),
 * "max-instances-per-zone" (zone to Integer, from "zone/N,..."), "zones" (String[]), "sla" (the text of the -sla file),
 * "secured" (Boolean; also set by security.username/password) and each -property as "key" (context
 * level) or "bean/key" (bean level).
 */
public class Deploy {

    private String[] groups;

    public void setGroups(String[] groups) {
        this.groups = groups;
    }

    /** The GSM to deploy to; the caller hands the built deployment to it, so it is not kept. */
    public void initializeDiscovery(GSM gsm) {
    }

    public OperationalString buildOperationalString(String[] args) throws Exception {
        if (args.length == 0)
            throw new IllegalArgumentException("No processing unit given");
        int last = args.length - 1;
        String pu = args[last];
        String name = new File(pu).getName().replaceFirst("\\.(jar|zip)$", "");
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put("pu", pu);
        int instances = 1;
        int backups = 0;
        for (int i = 0; i < last; i++) {
            String option = args[i];
            if (option.equals("-property")) {
                String token = value(args, ++i, option);
                String bean = null;
                if (token.indexOf('=') < 0) {
                    bean = token;
                    token = value(args, ++i, option);
                }
                String[] kv = keyValue(token, option);
                parameters.put(bean == null ? kv[0] : bean + "/" + kv[0], kv[1]);
                if (bean == null && (kv[0].equals("security.username") || kv[0].equals("security.password")))
                    parameters.put("secured", Boolean.TRUE);
            } else if (option.equals("-secured")) {
                parameters.put("secured", Boolean.valueOf(value(args, ++i, option)));
            } else if (option.equals("-override-name")) {
                name = value(args, ++i, option);
            } else if (option.equals("-cluster")) {
                while (i + 1 < last && args[i + 1].indexOf('=') > 0 && !args[i + 1].startsWith("-")) {
                    String[] kv = keyValue(args[++i], option);
                    if (kv[0].equals("total_members")) {
                        String[] counts = kv[1].split(",");
                        instances = Integer.parseInt(counts[0].trim());
                        backups = counts.length > 1 ? Integer.parseInt(counts[1].trim()) : 0;
                        parameters.put("cluster.total_members", instances);
                        parameters.put("cluster.number_of_backups", backups);
                    } else if (kv[1].length() > 0) {
                        parameters.put("cluster." + kv[0], kv[1]);
                    }
                }
            } else if (option.equals("-max-instances-per-vm") || option.equals("-max-instances-per-machine")) {
                parameters.put(option.substring(1), Integer.valueOf(value(args, ++i, option)));
            } else if (option.equals("-max-instances-per-zone")) {
                Map<String, Integer> perZone = new LinkedHashMap<String, Integer>();
                for (String zoneLimit : value(args, ++i, option).split(",")) {
                    int slash = zoneLimit.lastIndexOf('/');
                    if (slash <= 0)
                        throw new IllegalArgumentException(option + " expects zone/number pairs, got " + zoneLimit);
                    perZone.put(zoneLimit.substring(0, slash), Integer.valueOf(zoneLimit.substring(slash + 1)));
                }
                parameters.put("max-instances-per-zone", perZone);
            } else if (option.equals("-zones")) {
                List<String> zones = new ArrayList<String>();
                while (i + 1 < last && !args[i + 1].startsWith("-"))
                    zones.add(args[++i]);
                parameters.put("zones", zones.toArray(new String[0]));
            } else if (option.equals("-sla")) {
                parameters.put("sla", Files.readString(new File(value(args, ++i, option)).toPath()));
            } else {
                throw new IllegalArgumentException("Unknown option " + option);
            }
        }
        ServiceBeanConfig config = new ServiceBeanConfig(name, name, groups, parameters);
        ServiceElement element = new ServiceElement(config, 1, instances * (1 + backups));
        return new OperationalString(name, new ServiceElement[]{element}, new OperationalString[0], null);
    }

    private static String value(String[] args, int index, String option) {
        if (index >= args.length - 1)
            throw new IllegalArgumentException(option + " needs a value");
        return args[index];
    }

    private static String[] keyValue(String token, String option) {
        int eq = token.indexOf('=');
        if (eq <= 0)
            throw new IllegalArgumentException(option + " expects key=value, got " + token);
        return new String[]{token.substring(0, eq), token.substring(eq + 1)};
    }
}
