/* Stand-in for the space API's space runtime info (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Parallel lists: a class name, its entry count and its notify template count share an index. */
public class SpaceRuntimeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final List<String> m_ClassNames = new ArrayList<String>();
    public final List<Integer> m_NumOFEntries = new ArrayList<Integer>();
    public final List<Integer> m_NumOFTemplates = new ArrayList<Integer>();

    public void add(String className, int entries, int templates) {
        int i = m_ClassNames.indexOf(className);
        if (i < 0) {
            m_ClassNames.add(className);
            m_NumOFEntries.add(entries);
            m_NumOFTemplates.add(templates);
        } else {
            m_NumOFEntries.set(i, m_NumOFEntries.get(i) + entries);
            m_NumOFTemplates.set(i, m_NumOFTemplates.get(i) + templates);
        }
    }

    /** This info summed with the other (which may be null); neither is changed. */
    public SpaceRuntimeInfo appendSpaceRuntimeInfo(SpaceRuntimeInfo other) {
        SpaceRuntimeInfo sum = new SpaceRuntimeInfo();
        for (SpaceRuntimeInfo info : new SpaceRuntimeInfo[]{other, this})
            for (int i = 0; info != null && i < info.m_ClassNames.size(); i++)
                sum.add(info.m_ClassNames.get(i), info.m_NumOFEntries.get(i), info.m_NumOFTemplates.get(i));
        return sum;
    }
}
