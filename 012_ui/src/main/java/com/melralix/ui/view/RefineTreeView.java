/*
 * Tree refinement view that only records its view type at construction.
 */
package com.melralix.ui.view;

public class RefineTreeView extends ItemBaseView
{
    public RefineTreeView(String type)
    {
        super();
        setViewType(type);
    }
}
