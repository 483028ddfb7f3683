/*
 * Holds the description of one registration form field: labels, parameter name, type, length
 * bounds, validation pattern, value format, default value, and enabled and mandatory flags. Each
 * has a plain getter and setter with no checks. Strings start empty and the numbers and flags
 * start at zero and false, so an unset field reads as empty rather than null.
 */
package beans;

/**
 * A field of the remitter registration form.
 */
public class RegistrationFieldBean {

    private String defaultValue = "";
    private boolean enabled;
    private boolean mandatory;
    /**
     * Nothing here requires maxLength to be at least minLength; both start at 0 until set.
     */
    private int maxLength;
    private int minLength;
    private String name = "";
    private String parameterName = "";
    private String title = "";
    private String type = "";
    /**
     * Kept only as text; this class neither compiles nor applies the pattern.
     */
    private String validationRegex = "";
    private String valueFormat = "";

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * The setters accept null, which replaces the empty-string default, so later reads can return
     * null.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValidationRegex() {
        return validationRegex;
    }

    public void setValidationRegex(String validationRegex) {
        this.validationRegex = validationRegex;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }
}
