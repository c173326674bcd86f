package com.melralix.ui.domain;

import java.util.List;

/**
 * Extension of type-safe enumeration class to describe the different types of preferences supported by the system.
 * This class differs in that some values to be defined later on as needed. As a result, initialization function is provided
 * for populating the enumeration type instances
 * <p>
 * An enumerated type is a fixed set of constants that represent the various preference types.
 * <p>
 * This is an immutable class.
 */
public class PreferenceType extends CodeType
{
    /**
     * Return the enum manager used by this type
     *
     * @return enum manager
     */
    public static EnumManager getEnumManager()
    {
        return _enumManager;
    }

    /**
     * Initialize the enum manager to be used with the code types passed as a list
     *
     * @param codeTypes list of code types containing preference code and description information pairs
     */
    public static void initEnumManager(List<CodeType> codeTypes)
    {
        // Replaces any previous manager, dropping codes registered earlier through add.
        _enumManager = new EnumManager();

        for (CodeType codeType : codeTypes)
        {
            _enumManager.addInstance(codeType);
        }
    }

    /**
     * Check whether the specified preference is supported
     *
     * @param description string description for the preference type
     * @return true if the preference is supported, false otherwise
     */
    public static boolean isSupported(String description)
    {
        try
        {
            // A failed lookup is signalled by IllegalArgumentException, which counts as
            // unsupported. The manager must already exist, through initEnumManager or add.
            _enumManager.getInstance(description);

            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    /**
     * Add the code and string description pair as a supported type
     *
     * @param code code for the type
     * @param description string for the type
     */
    public static void add(String code, String description)
    {
        if (_enumManager == null)
        {
            _enumManager = new EnumManager();
        }

        // Values are numbered from the current count of registered codes. With three registered,
        // the new type gets 4.
        _enumManager.addInstance(new PreferenceType(_enumManager._instancesByCode.size()+1, code, description));
    }

    private static EnumManager _enumManager;

    /**
     * Constructor
     *
     * @param value the value representing this type
     * @param code code associated with this type
     * @param description description associated with the specified code
     */
    protected PreferenceType(int value, String code, String description)
    {
        super(value, code, description);
    }
}
