/*
 * Collects the attribute expressions a JSP tag is given, keyed by property name, until
 * setComponentProperties copies them onto a component. Literal value expressions become attribute
 * values, converted to the property's type through the expression creator or, without one, the
 * application's expression factory. Non-literal expressions are bound as value expressions. Method
 * expressions under "validator" and "valuechangelistener" become a validator and a value change
 * listener on an input. setComponentProperties itself copies only "rendered"; the protected typed
 * setters copy further properties, and cleanUp empties the map between uses.
 */
package com.melralix.ui.faces.ui.tag;

import java.util.HashMap;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.event.MethodExpressionValueChangeListener;
import javax.faces.validator.MethodExpressionValidator;

import org.openfaces.taglib.internal.AbstractTag;

/**
 * Tag delegate: the JSP tag stores each attribute's expression here under the property name,
 * and setComponentProperties copies them onto the component. Literal values are set on the
 * component, converted to the property's type; other expressions are bound to it.
 */
public class AbstractJSFTag {
    /**
     * Keys are the lower-case names the tag stores, e.g. "convertermessage", which
     * setStringMessage binds to the differently cased component property "converterMessage".
     */
    private final Map<String, Object> _properties = new HashMap<String, Object>();
    /**
     * Optional: when it is null, setProperty converts literals with the application's expression
     * factory instead.
     */
    private AbstractTag.ExpressionCreator _expressionCreator = null;
    /**
     * Optional: when it is unset, setProperty uses FacesContext.getCurrentInstance().
     */
    private FacesContext _facesContext = null;

    public void setExpressionCreator(AbstractTag.ExpressionCreator creator) {
        _expressionCreator = creator;
    }

    public AbstractTag.ExpressionCreator getExpressionCreator() {
        return _expressionCreator;
    }

    public void setFacesContext(FacesContext context) {
        _facesContext = context;
    }

    public FacesContext getFacesContext() {
        return _facesContext;
    }

    /**
     * Forgets the stored attributes, so the tag can be reused.
     */
    public void cleanUp() {
        _properties.clear();
    }

    /**
     * Stores an attribute: a ValueExpression, or a MethodExpression for validator and
     * valuechangelistener.
     */
    public void setPropertyValue(String name, Object value) {
        _properties.put(name, value);
    }

    public Object getPropertyValue(String name) {
        return _properties.get(name);
    }

    public void setComponentProperties(FacesContext context, UIComponent comp) {
        // A literal "false" is converted to Boolean.FALSE and stored as the component's rendered
        // attribute, while "#{bean.show}" is bound instead.
        setBooleanProperty(comp, "rendered");
    }

    protected void setStringProperty(UIComponent comp, String name) {
        setProperty(comp, name, String.class);
    }

    protected void setBooleanProperty(UIComponent comp, String name) {
        setProperty(comp, name, Boolean.class);
    }

    protected void setIntProperty(UIComponent comp, String name) {
        setProperty(comp, name, Integer.class);
    }

    protected void setObjectProperty(UIComponent comp, String name) {
        setProperty(comp, name, Object.class);
    }

    /**
     * Binds the property to the stored expression, literal or not.
     */
    protected void setPropertyBinding(UIComponent comp, String name) {
        // Unlike setProperty, a literal expression is bound as well rather than stored as an
        // attribute value. A missing or non-expression value leaves the component as it is.
        Object value = _properties.get(name);
        if (value instanceof ValueExpression) {
            comp.setValueExpression(name, (ValueExpression) value);
        }
    }

    /**
     * A literal value names a converter id; an expression is bound as the converter.
     */
    protected void setConverterProperty(FacesContext context, UIComponent comp, String name) {
        Object value = _properties.get(name);
        if (value instanceof ValueExpression) {
            ValueExpression ve = (ValueExpression) value;
            // A literal such as "javax.faces.Integer" is taken as a converter id and looked up
            // through the application. A non-literal expression is bound under the same property
            // name.
            if (ve.isLiteralText()) {
                ((ValueHolder) comp).setConverter(context.getApplication().createConverter(ve.getExpressionString()));
            } else {
                comp.setValueExpression(name, ve);
            }
        }
        // Only inputs take the converter message, and only when a "convertermessage" expression
        // was stored.
        if (comp instanceof UIInput) {
            setStringMessage((UIInput) comp, "convertermessage", "converterMessage");
        }
    }

    protected void setValidator(FacesContext context, UIInput input) {
        Object value = _properties.get("validator");
        // A value of any other kind under "validator" adds no validator, but the two message
        // expressions are still applied.
        if (value instanceof MethodExpression) {
            input.addValidator(new MethodExpressionValidator((MethodExpression) value));
        }
        setStringMessage(input, "validatormessage", "validatorMessage");
        setStringMessage(input, "requiredmessage", "requiredMessage");
    }

    protected void setValueChangeListener(FacesContext context, UIInput input) {
        Object value = _properties.get("valuechangelistener");
        if (value instanceof MethodExpression) {
            ((EditableValueHolder) input).addValueChangeListener(
                    new MethodExpressionValueChangeListener((MethodExpression) value));
        }
    }

    /**
     * Binds the property to the stored expression, literal or not. A missing key or a value that
     * is not an expression leaves the input unchanged.
     */
    private void setStringMessage(UIInput input, String key, String property) {
        Object value = _properties.get(key);
        if (value instanceof ValueExpression) {
            input.setValueExpression(property, (ValueExpression) value);
        }
    }

    private void setProperty(UIComponent comp, String name, Class<?> type) {
        Object value = _properties.get(name);
        // An attribute the tag never received leaves the component's own value in place.
        if (!(value instanceof ValueExpression)) {
            return;
        }
        ValueExpression ve = (ValueExpression) value;
        if (!ve.isLiteralText()) {
            comp.setValueExpression(name, ve);
            return;
        }
        FacesContext context = (_facesContext != null) ? _facesContext : FacesContext.getCurrentInstance();
        Object literal = ve.getExpressionString();
        // String and Object properties keep the expression text as it is. Other types are
        // converted: e.g. "3" with Integer.class gives 3, either by evaluating a new expression
        // from the creator or by coercing with the expression factory.
        if (type != Object.class && type != String.class) {
            literal = (_expressionCreator != null)
                    ? _expressionCreator.createValueExpression(context, ve.getExpressionString(), type).getValue(context.getELContext())
                    : context.getApplication().getExpressionFactory().coerceToType(literal, type);
        }
        // The JSF attribute map sets the value through the component's property setter when the
        // component has one.
        comp.getAttributes().put(name, literal);
    }
}
