package com.melralix.ui.domain;

/**
 * Type-safe enumeration class describing the different types of numeric operators.
 * <p>
 * An enumerated type is a fixed set of constants that represent the various types
 * of operations.
 * <p>
 * This is an immutable class.
 * <p>
 * <em>Examples of Usage:</em>
 * <p>
 * <blockquote><pre>
 *      // A Map having key-value pair with key = the code represented by the type and 
 *      //value = the type itself
 *      
 *      EnumManager manager = NumOperType.getEnumManager();
 *      
 *      // Iterate through the Map to print out the different enumerated 
 *      // types values along with their codes 
 *      
 *      Set types = manager.getValues();
 *      Iterator it = types.iterator();
 *      
 *      while (it.hasNext())
 *      {
 *          NumOperType type = (NumOperType)it.next();
 *      
 *          System.out.println(type);
 *      }
 *      
 *      // Get object for greater equal
 *      NumOperType type = NumOperType.getInstance("GreaterEqual");
 *      
 * </pre></blockquote>
 *
 */
public class NumOperType extends OperType
{
    // Numeric operator types
    public static final int OPER_GREATER_EQUAL = 1;
    public static final int OPER_LESSER_EQUAL = 2;

    /**
     * Each constant pairs a distinct int value with its description code.
     */
    public static final NumOperType GREATER_EQUAL = new NumOperType(OPER_GREATER_EQUAL, "GreaterEqual");
    public static final NumOperType LESSER_EQUAL = new NumOperType(OPER_LESSER_EQUAL, "LesserEqual");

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
        _enumManager.addInstance(GREATER_EQUAL);
        _enumManager.addInstance(LESSER_EQUAL);
    }

    public static EnumManager getEnumManager()
    {
        return _enumManager;
    }

    public static String getOperType()
    {
        // The fully qualified class name identifies this operator family. OperType.getOperType
        // returns it for the name "size".
        return NumOperType.class.getName();
    }

    /**
     * Constructor
     *
     * @param value the value representing this type
     * @param desc code associated with this type
     */
    private NumOperType(int value, String desc)
    {
        super(value, desc);
    }
}
