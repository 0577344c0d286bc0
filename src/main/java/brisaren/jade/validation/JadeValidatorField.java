package brisaren.jade.validation;

/**
 * R&egrave;gles de validation d'un champ, lues dans brisarenProduct.xml (&lt;field&gt;).
 */
public class JadeValidatorField {

    private String defaultValue = null;
    private boolean integerOnly = false;
    private String maxLength = null;
    private String maxValue = null;
    private String minLength = null;
    private String minValue = null;
    private boolean numericOnly = false;

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setIntegerOnly(boolean integerOnly) {
        this.integerOnly = integerOnly;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinLength(String minLength) {
        this.minLength = minLength;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setNumericOnly(boolean numericOnly) {
        this.numericOnly = numericOnly;
    }

    @Override
    public String toString() {
        return "defaultValue=" + defaultValue + ", minLength=" + minLength + ", maxLength=" + maxLength + ", minValue="
                + minValue + ", maxValue=" + maxValue + ", numericOnly=" + numericOnly + ", integerOnly=" + integerOnly;
    }
}
