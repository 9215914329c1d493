package com.mileren.admin.ui.grid.space;

/**
 * Implementations get the whole field text after every insert or removal, including "" once the
 * field is cleared.
 */
public interface ISearchComponent {
    /**
     * This method will be implemented by users to execute search.
     *
     * @param searchText the text to search
     */
    void search(String searchText);
}
