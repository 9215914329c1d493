/*
 * Turns a parsed cluster-config document into a fixed cluster name, member array and group array,
 * all in the constructor, and fails with CreateException on any missing or unresolvable part.
 * Members are read first into a name-keyed map, and each group then looks its member names up in
 * that map, so a group holds the very member objects of the cluster array rather than copies. The
 * three helpers walk only direct child elements, so the nesting of the XML must match exactly.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.CreateException;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterMemberInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A cluster definition read from the cluster XML a clustered space reports; the trees and views of
 * the cluster read it, and its string form is the cluster name. The XML: cluster-config holding
 * cluster-name, cluster-members/member (member-name, member-url, mirror true|false) and
 * groups/group (group-name, group-members/member-name..., and repl-policy/replication-mode for a
 * replicating group). Without a cluster-name, the space's cluster info names the cluster.
 */
public class EditCluster {

    private final String _clusterName;
    private final ClusterMemberInfo[] _clusterMembers;
    private final GroupInfo[] _clusterGroups;
    private final long _creationTime = System.currentTimeMillis();

    public EditCluster(String clusterConfigUrl, Document doc, SpaceConfig spaceConfig) throws CreateException {
        Element root = doc.getDocumentElement();
        String clusterName = childText(root, "cluster-name");
        // An empty cluster-name element yields "" rather than null, so it neither falls back to
        // the space config nor fails below.
        if (clusterName == null && spaceConfig != null)
            clusterName = spaceConfig.getClusterInfo().getClusterName();
        if (clusterName == null)
            throw new CreateException("The cluster config " + clusterConfigUrl + " names no cluster");
        _clusterName = clusterName;

        // member name to member, in definition order
        Map<String, ClusterMemberInfo> members = new LinkedHashMap<String, ClusterMemberInfo>();
        // An absent cluster-members element gives a null parent, which children turns into an
        // empty list, so the cluster then has no members instead of failing.
        for (Element memberElement : children(child(root, "cluster-members"), "member")) {
            String memberName = childText(memberElement, "member-name");
            String memberURL = childText(memberElement, "member-url");
            if (memberName == null || memberURL == null)
                throw new CreateException("A member of cluster " + clusterName + " lacks its member-name or member-url");
            try {
                // A repeated member-name replaces the earlier entry but keeps its first position
                // in the LinkedHashMap, so the later definition wins in the earlier slot and
                // groups resolve to it.
                members.put(memberName, new ClusterMemberInfo(memberName, SpaceURLParser.parseURL(memberURL),
                        clusterName, Boolean.parseBoolean(childText(memberElement, "mirror"))));
            } catch (Exception e) {
                // Any failure from URL parsing or member creation is reported only through the
                // exception's string form; the cause itself is not attached.
                throw new CreateException("Bad member-url " + memberURL + " in cluster " + clusterName + ": " + e);
            }
        }
        _clusterMembers = members.values().toArray(new ClusterMemberInfo[members.size()]);

        List<GroupInfo> groups = new ArrayList<GroupInfo>();
        for (Element groupElement : children(child(root, "groups"), "group")) {
            List<ClusterMemberInfo> groupMembers = new ArrayList<ClusterMemberInfo>();
            for (Element nameElement : children(child(groupElement, "group-members"), "member-name")) {
                // Names are trimmed on both sides, so " m1 " in a group matches a member-name of
                // "m1".
                ClusterMemberInfo member = members.get(nameElement.getTextContent().trim());
                if (member == null)
                    throw new CreateException("Group member " + nameElement.getTextContent().trim()
                            + " is not a member of cluster " + clusterName);
                groupMembers.add(member);
            }
            // The mere presence of repl-policy makes the group replicating; without a
            // replication-mode child the mode is null.
            Element replPolicy = child(groupElement, "repl-policy");
            GroupInfo.ReplicationInfo repInfo = replPolicy == null ? null
                    : new GroupInfo.ReplicationInfo(childText(replPolicy, "replication-mode"));
            groups.add(new GroupInfo(childText(groupElement, "group-name"),
                    groupMembers.toArray(new ClusterMemberInfo[groupMembers.size()]), repInfo));
        }
        _clusterGroups = groups.toArray(new GroupInfo[groups.size()]);
    }

    private static Element child(Element parent, String name) {
        List<Element> children = children(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * Matches on getNodeName, the qualified name, so a prefixed tag such as "ns:member" does not
     * match "member".
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
                    result.add((Element) node);
            }
        }
        return result;
    }

    private static String childText(Element parent, String name) {
        Element child = child(parent, name);
        // getTextContent joins the text of all descendants before the trim.
        return child == null ? null : child.getTextContent().trim();
    }

    public String getClusterName() {
        return _clusterName;
    }

    public ClusterMemberInfo[] getClusterMembers() {
        // The internal array is returned, not a copy, so callers that update member objects change
        // this definition.
        return _clusterMembers;
    }

    public GroupInfo[] getClusterGroups() {
        return _clusterGroups;
    }

    /**
     * When this definition was read, in milliseconds.
     */
    public long getCreationTime() {
        return _creationTime;
    }

    public String toString() {
        return _clusterName;
    }
}
