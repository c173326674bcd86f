/*
 * Holds the relationship groups shown for a mashup: an ItemList whose items are named ItemLists of
 * child items, the name of the selected group, and that group's children. Subclasses fill the
 * groups through addRelationships and choose a selection. Each setSelectedRelationship call
 * recomputes the children through updateContext.
 */
package com.melralix.ui.service;

import com.melralix.ui.domain.Item;
import com.melralix.ui.domain.ItemList;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class MashupRelationshipService extends MashupFieldsService
{
    private static final long serialVersionUID = 1L;

    protected static final String INDICATE_INNO = "innovator://";

    private ItemList _relationships = new ItemList();
    private String _selectedRelationship = "";
    List<Item> _children = null;

    public boolean isHasChildren()
    {
        return (_children == null ? false : !_children.isEmpty());
    }

    public List<Item> getChildren()
    {
        return _children;
    }

    @Override
    public boolean isNotEmpty()
    {
        return _relationships.isNotEmpty();
    }

    public String getSelectedRelationship()
    {
        return _selectedRelationship;
    }

    public void setSelectedRelationship(String selectedRelationship)
    {
        this._selectedRelationship = selectedRelationship;
        updateContext();
    }

    public List<Item> getRelationships()
    {
        return _relationships.getItems();
    }

    protected ItemList getRelationshipsList()
    {
        return _relationships;
    }

    public Item getRelationship(String name)
    {
        return (_relationships!=null)?_relationships.getItemByName(name):null;
    }

    /**
     * Children are reset first, so an empty selection, an empty list or an unknown name leaves
     * them null and isHasChildren false. A group that is found must be an ItemList.
     */
    protected void updateContext()
    {
        _children = null;
        ItemList relationships = getRelationshipsList();
        if((StringUtils.isEmpty(getSelectedRelationship()))||(relationships.isEmpty()))
        {
            return;
        }

        Item relationship = relationships.getItemByName(getSelectedRelationship());
        if(relationship!=null)
        {
            _children = ((ItemList)relationship).getItems();
        }
    }

    protected abstract boolean addRelationships(Object ... params);
}
