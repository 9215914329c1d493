/*
 * Sorts event container descriptors into three typed lists by their runtime type and exposes each
 * list's size and the list itself. addDescriptor tests for the async polling type first, then
 * polling, then notify, so a descriptor that is an instance of more than one of these lands only
 * in the first matching list. A descriptor of none of these types, or null, fails every instanceof
 * test and is dropped without error. The getters hand out the live lists, so anything a caller
 * adds or removes through them changes the counts reported here.
 */
package com.mileren.admin.ui.grid.treenode.userobject;

import com.mileren.admin.ui.grid.descriptor.AsyncPollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.NotifyEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.PollingEventContainerDescriptor;

import java.util.ArrayList;
import java.util.List;

public class EventContainersHolder {
    private List<AsyncPollingEventContainerDescriptor> asyncPollingEventContainerDecriptorsList = new ArrayList<AsyncPollingEventContainerDescriptor>();
    private List<PollingEventContainerDescriptor> pollingEventContainerDecriptorsList = new ArrayList<PollingEventContainerDescriptor>();
    private List<NotifyEventContainerDescriptor> notifyEventContainerDecriptorsList = new ArrayList<NotifyEventContainerDescriptor>();

    /**
     * Each call appends at most once, so adding the same descriptor twice stores it twice and
     * raises that count by two.
     */
    public void addDescriptor(EventContainerDescriptor eventContainerDescriptor){
        if (eventContainerDescriptor instanceof AsyncPollingEventContainerDescriptor)
            asyncPollingEventContainerDecriptorsList.add((AsyncPollingEventContainerDescriptor) eventContainerDescriptor);
        else if (eventContainerDescriptor instanceof PollingEventContainerDescriptor)
            pollingEventContainerDecriptorsList.add((PollingEventContainerDescriptor) eventContainerDescriptor);
        else if (eventContainerDescriptor instanceof NotifyEventContainerDescriptor)
            notifyEventContainerDecriptorsList.add((NotifyEventContainerDescriptor) eventContainerDescriptor);
    }

    public int getPollingContainersAmount() {
        return pollingEventContainerDecriptorsList.size();
    }

    public int getAsyncPollingContainersAmount() {
        return asyncPollingEventContainerDecriptorsList.size();
    }

    public int getNotifyContainersAmount() {
        return notifyEventContainerDecriptorsList.size();
    }

    /**
     * The same list instance held by this holder is returned.
     */
    public List<AsyncPollingEventContainerDescriptor> getAsyncPollingEventContainerDecriptorsList() {
        return asyncPollingEventContainerDecriptorsList;
    }

    public List<PollingEventContainerDescriptor> getPollingEventContainerDecriptorsList() {
        return pollingEventContainerDecriptorsList;
    }

    public List<NotifyEventContainerDescriptor> getNotifyEventContainerDecriptorsList() {
        return notifyEventContainerDecriptorsList;
    }

}
