package com.mileren.admin.ui.grid.deploy.utils;

/**
 * Values offered by the deployment wizards.
 */
public class DeploymentHelper {

    /**
     * The space schemas a data grid can be deployed with; "default" comes first and is preselected.
     */
    private static final String[] SPACE_SCHEMAS = {"default", "cache", "persistent", "mirror"};

    public static String[] getAllSpaceSchemas() {
        // Returns a copy so that callers cannot reorder the shared array and move "default" from
        // first place.
        return SPACE_SCHEMAS.clone();
    }
}
