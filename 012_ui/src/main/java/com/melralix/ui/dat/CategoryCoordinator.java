package com.melralix.ui.dat;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import java.util.List;

import org.jdom.JDOMException;

/**
 *
 * Lightweight category coordinator; allows limited use of default category coordinate names
 * with fixed query continuation parameter types. Any more complex type of use will require
 * writing an instance of ICategoryCoordinator that provides an Override.
 */
public class CategoryCoordinator implements ICategoryCoordinator {

    /**
     * Gets the default categories from the options coordinator
     *
     * @return
     *  String containing default categories
     *
     * @see com.melralix.ui.domain.Category
     */
    public String getDefaultCategories(String fieldName) throws DataStoreException, ObjectNotFoundException {

        // fixed path
        OptionsCoordinator options = (OptionsCoordinator) FacesContextHelper.getComponent(
                "#{applicationScope.optCoordinator}", OptionsCoordinator.class);

        // fieldName is the parameter key, and the flag matches the one used when saving. Reads and
        // saves therefore address the same stored entry.
        return options.getParameterString(fieldName, true);
    }

    /**
     * Stores the default categories in the options coordinator
     *
     * @param cats the new default categories
     */

    public void saveDefaultCategories(String cats, String fieldName) throws DataStoreException, ObjectNotFoundException {

        // fixed path
        OptionsCoordinator options = (OptionsCoordinator) FacesContextHelper.getComponent(
                "#{applicationScope.optCoordinator}", OptionsCoordinator.class);

        // Stores cats under fieldName. getDefaultCategories for the same field then returns this
        // string. The options coordinator is looked up from application scope on every call, not
        // cached.
        options.setParameterString(fieldName, cats, true);

    }

    /**
     * This override is not supported in the basic Category Coordinator, which
     * uses fixed query continuation parameter types, and throws an unsupported
     * operation exception when called.
     */
    public List<Category> getCategories(User user, Object param)
            throws JDOMException, DataStoreException {

        // Always throws, whatever the user or param. Callers needing categories must rely on the
        // default-category methods or supply another ICategoryCoordinator. The message text comes
        // from the "ErrorUnsupported" display string.
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
}
