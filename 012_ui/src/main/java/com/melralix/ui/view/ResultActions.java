/*
 * Action set for results, offering Profile, Download, Preview and EmailToSomeone. Profile's
 * selection follows the ACTION_PROFILE bit of the inherited action mask.
 */
package com.melralix.ui.view;

import java.util.Arrays;

import javax.faces.model.SelectItem;

public class ResultActions extends ViewActions {
    public ResultActions()
    {
        setViewActions(Arrays.asList(new SelectItem[] {
            new SelectItem("Profile"),
            new SelectItem("Download"),
            new SelectItem("Preview"),
            new SelectItem("EmailToSomeone"),
        }));
    }

    public void updateActions(long actions)
    {
        // Profile is added after the base update so that its selection follows the ACTION_PROFILE
        // bit.
        super.updateActions(actions);
        // Profile
        if (isShownProfile())
        {
            getSelectedViewActions().add("Profile");
        }
    }

    // Profile
    public boolean isShownProfile()
    {
        return ((getActions() & ACTION_PROFILE) == ACTION_PROFILE);
    }

    public void setShownProfile(boolean b)
    {
        long actions = getActions();
        // Clears the bit first, so false removes it and true sets it once, while all other bits
        // stay unchanged.
        actions &= ~ACTION_PROFILE;
        if (b)
        {
            actions |= ACTION_PROFILE;
        }
        setActions(actions);
    }
}
