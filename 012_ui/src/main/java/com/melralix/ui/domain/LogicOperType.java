package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

/**
 * Type-safe enumeration class describing the different types of logic operator.
 * <p>
 * An enumerated type is a fixed set of constants that represent the various types
 * of operations.
 * <p>
 * This is an immutable class.
 * <p>
 * <em>Examples of Usage:</em>
 * 
 * <p> 
 * <blockquote><pre>
 *      // A Map having key-value pair with key = the code represented by the type and 
 *      //value = the type itself
 *      
 *      EnumManager manager = LogicOperType.getEnumManager();
 *      
 *      // Iterate through the Map to print out the different enumerated 
 *      // types values along with their codes 
 *      
 *      Set types = manager.getValues();
 *      Iterator it = types.iterator();
 *      
 *      while (it.hasNext())
 *      {
 *          LogicOperType type = (LogicOperType)it.next();
 *      
 *          System.out.println(type);
 *      }
 *      
 *      // Get object for the AND operator
 *      LogicOperType type = LogicOperType.getInstance("AND");
 *      System.out.println(type + " note: " + type.getNote());
 * </pre></blockquote>
 *
 */
public class LogicOperType extends EnumeratedType
{
    // Logic operator types
    public static final int LOGIC_AND = 1;
    public static final int LOGIC_OR = 2;
    public static final int LOGIC_NOT = 3;

    /**
     * Each constant carries a description key and a note key. Both are resolved to display text
     * through Info only when read.
     */
    public static final LogicOperType AND = new LogicOperType(LOGIC_AND, "AND", "LogicANDNote");
    public static final LogicOperType OR = new LogicOperType(LOGIC_OR, "OR", "LogicORNote");
    public static final LogicOperType NOT = new LogicOperType(LOGIC_NOT, "NOT", "LogicNOTNote");

    /**
     * Constructor
     *
     * @param value the value representing this type
     * @param desc code associated with this type   
     */
    private LogicOperType(int value, String desc, String note)
    {
        super(value, desc);

        _note = note;
    }

    /**
     * Overrides base class method to return the string description associated with this object
     *
     * @return string description 
     */
    @Override
    public String getDescription()
    {
        // The stored description is a key, and its display text is looked up on every call.
        return Info.getDisplayString(super.getDescription());
    }

    /**
     * Return usage note associated with this type
     *
     * @return usage note
     */
    public String getNote()
    {
        return Info.getDisplayString(_note);
    }

    /**
     * Setup string representation for the note associated with this type
     * 
     * @param note note to be associated with this instance
     */
    public void setNote(String note)
    {
        // Takes a key, not display text; getNote resolves it.
        _note = note;
    }

    public static EnumManager getEnumManager()
    {
        return _enumManager;
    }

    private String _note;

    /**
     * Manager for storing and accessing enumerated types
     */
    private static EnumManager _enumManager = new EnumManager();

    /**
     * Initialize the enumerated type
     */
    static
    {
        // Static initialisers run in textual order, so this block must stay below the constants
        // and the manager field it uses.
        _enumManager.addInstance(AND);
        _enumManager.addInstance(OR);
    }
}
