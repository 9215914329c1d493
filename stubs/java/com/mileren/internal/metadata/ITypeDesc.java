/* Stand-in for the space's type descriptor interface (not served by any registry); written from its callers. */
package com.mileren.internal.metadata;

/** The shape of a class kept in a space, as seen by its entries. */
public interface ITypeDesc {

    String getTypeName();

    /** Super class names, nearest first (none for documents). */
    String[] getSuperClassesNames();

    String[] getPropertiesNames();

    /** Class names of the properties, parallel to getPropertiesNames(). */
    String[] getPropertiesTypes();

    /** The property holding the entry's id, or null when the space assigns ids. */
    String getIdPropertyName();

    /** The property that picks an entry's partition, or null. */
    String getRoutingPropertyName();

    String[] getIndexedPropertiesNames();
}
