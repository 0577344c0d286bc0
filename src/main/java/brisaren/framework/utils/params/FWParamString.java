/*
 * A key/value parameter whose value is stored as a String. Copying from null leaves both key and
 * value empty, and setValue with a value that is not a String throws ClassCastException.
 */
package brisaren.framework.utils.params;

public final class FWParamString extends FWParam {
    private static final long serialVersionUID = 1L;

    private String m_value = "";

    public FWParamString() {
        super();
    }

    public FWParamString(FWParamString copy) {
        this();

        if (copy != null) {
            setKey(copy.getKey());
            setValue(copy.getValue());
        }
    }

    public FWParamString(String key, String value) {
        this();
        setKey(key);
        setValue(value);
    }

    @Override
    public Object getValue() {
        return m_value;
    }

    @Override
    public void setValue(Object stringValue) {
        m_value = (String) stringValue;
    }
}
