package brisaren.framework.filetransfer;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JADate;
import brisaren.jade.client.util.JadeStringUtil;

import java.math.BigDecimal;

/**
 * Describes a field of a fixed-length ASCII record.<br>
 * <br>
 * parseValue converts the text of the field to its internal value and
 * validates it.<br>
 * <br>
 * getRecordValue converts the field value to a text string that can be
 * written to the output stream, set to the correct length.
 * 
 * @see brisaren.framework.filetransfer.FWAsciiFileRecordDescriptor
 */
public final class FWAsciiFileFieldDescriptor {
	/**
	 * constant field to be repeated for each record, not dependent on field
	 * value only (for example sequence number within same file).
	 */
	public final static int CONSTANT = 7;
	/** yyyymmdd or yymmdd date format (depending on field length) */
	public final static int DATE_AMJ = 6;
	/** dd.mm.yyyy date format */
	public final static int DATE_JMA = 5;
	private static final String EMPTY = "";

	/** integer value */
	public final static int INTEGER = 4;
	/**
	 * number with a fixed number of decimal places, using specified decimal
	 * character (default is '.')
	 */
	public final static int NUMBER_FIXED_DECIMALS = 2;
	/** number with a variable number of decimal places */
	public final static int NUMBER_VAR_DECIMALS = 3;
	/** arbitrary string of characters */
	public final static int STRING = 1;
	/**
	 * decimal character used for number fields, default is '.'
	 */
	private char decimalCharacter = '.';

	/** number of decimal places, used for number fields only */
	private int decimals = 0;

	/**
	 * Contains the value returned for constant fields.
	 */
	private String defaultValue = EMPTY;

	/** field type */
	private int fieldType;
	/** length of field */
	private int length = 0;
	/** field name */
	private String name = EMPTY;
	/** position of field in record */
	private int pos = 0;

	/** sequence of the field */
	private int sequence = 0;

	/** string field value */
	private String value = EMPTY;

	/**
	 * Constructeur par défaut. Les différents setter permettent d'initialiser
	 * l'object.
	 */
	public FWAsciiFileFieldDescriptor() {
	}

	/**
	 * Creates a field descriptor.
	 * 
	 * @param newName
	 *            java.lang.String
	 * @param newFieldType
	 *            int
	 * @param newLen
	 *            int
	 * @param newDecimals
	 *            int
	 * @param newPos
	 *            int
	 */
	public FWAsciiFileFieldDescriptor(String newName, int newFieldType, int newLen, int newDecimals,
			int newPos) {
		name = newName;
		fieldType = newFieldType;
		length = newLen;
		decimals = newDecimals;
		pos = newPos;
	}

	/**
	 * Creates a constant field descriptor.
	 * 
	 * @param newName
	 *            java.lang.String
	 * @param newValue
	 *            java.lang.String
	 * @param newPos
	 *            int
	 */
	public FWAsciiFileFieldDescriptor(String newName, String newValue, int newPos) {
		name = newName;
		fieldType = CONSTANT;
		defaultValue = newValue;
		// A constant field is exactly as long as its value. An empty value gives length 0, which
		// checkField rejects.
		length = newValue.length();
		pos = newPos;
	}

	/**
	 * Fait la validation de la valeur du champ.
	 * 
	 * @exception java.lang.Exception
	 *                the exception description.
	 */
	public void checkField(BSession session) throws java.lang.Exception {
		if (getValue() == null) {
			throw new java.lang.Exception("Null value not permitted in field " + getName());
		} else {
			// Date fields skip the length test because parseValue stores them as dd.mm.yyyy, ten
			// characters, even when the field holds six or eight characters in the record.
			// A fixed-decimal value may hold its point on top of the field's digits, as long as its
			// integer digits and decimals fit the field.
			boolean fixedWithPoint = (getFieldType() == NUMBER_FIXED_DECIMALS) && (getValue().indexOf('.') != -1);
			if (((getValue().length() > getLength() + (fixedWithPoint ? 1 : 0))
					|| (fixedWithPoint && (getValue().indexOf('.') + getDecimals() > getLength())))
					&& (getFieldType() != DATE_JMA) && (getFieldType() != DATE_AMJ)) {
				throw new java.lang.Exception("Field '" + getName() + "' too long");
			} else {
				if ((getFieldType() == DATE_JMA) || (getFieldType() == DATE_AMJ)) {
					try {
						BSessionUtil.checkDateGregorian(session, getValue());
					} catch (Exception e) {
						throw new java.lang.Exception("Field '" + getName() + "' is not a valid date.");
					}
				} else if (getFieldType() == CONSTANT) {
					if (getLength() == 0) {
						throw new java.lang.Exception("Constant '" + getName() + "' must be at least one character long");
					}
				} else if (getFieldType() != STRING) {
					try {
						// Covers INTEGER and both number types. Only the success of the parse
						// matters; the parsed result is discarded.
						Double.valueOf(value);
					} catch (Exception e) {
						throw new java.lang.Exception("Field '" + getName() + "' is not a number.");
					}
					// integer field?
					if (getFieldType() == INTEGER) {
						// A parsable number that contains '.' is refused for INTEGER fields, e.g.
						// "12.0".
						if (value.indexOf('.') != -1) {
							throw new java.lang.Exception("Field '" + getName() + "' is not an integer.");
						}
					}
				}
			}
		}
	}

	/**
	 * Vide toutes les valeurs
	 * 
	 */
	public void clear() {
		// Constant fields keep their value; only settable fields are emptied.
		if (getFieldType() != CONSTANT) {
			this.value = EMPTY;
		}
	}

	/**
	 * return the decimal character to use
	 */
	public char getDecimalCharacter() {
		return decimalCharacter;
	}

	public int getDecimals() {
		return decimals;
	}

	/**
	 * Gets the defaultValue property (java.lang.String) value.
	 * 
	 * @return The defaultValue property value.
	 * @see #setDefaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public int getFieldType() {
		return this.fieldType;
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public int getPos() {
		return pos;
	}

	/**
	 * Retourne la chaîne permettant l'impression de ce champ.
	 * 
	 * @return java.lang.String
	 */
	protected String getRecordValue(BSession session) throws java.lang.Exception {
		// Validation runs first, so a wrong value fails here instead of producing a malformed
		// record.
		checkField(session);

		String text = null;

		// string field: left adjusted. If value shorter than length, pad field
		// with spaces
		if (getFieldType() == STRING) {
			// Left-adjusted and padded with spaces, e.g. "AB" in a 5-character field gives "AB
			// ". A longer value never gets here because checkField rejects it.
			StringBuffer sb = new StringBuffer(getValue());
			if (sb.length() < getLength()) {
				for (int i = sb.length(); i < getLength(); i++) {
					sb.append(' ');
				}
			}
			text = sb.toString();
		} else if (getFieldType() == CONSTANT) {
			// field is always returned as it is
			text = getValue();
		} else if (getFieldType() == INTEGER) {
			// integer field: right justified to the field length
			text = JadeStringUtil.rightJustifyInteger(getValue(), getLength());
		} else if (getFieldType() == NUMBER_VAR_DECIMALS) {
			// variable decimal number
			text = JadeStringUtil.rightJustifyInteger(getValue(), getLength());

			if (getDecimalCharacter() != '.') {
				text = JadeStringUtil.change(text, '.', getDecimalCharacter());
			}
		} else if (getFieldType() == NUMBER_FIXED_DECIMALS) {
			// number with a fixed number of decimals
			// set number of decimals to required number
			BigDecimal bd = new BigDecimal(getValue());
			// Rounds half up to the configured number of decimals, e.g. 12.345 with 2 decimals
			// gives 12.35.
			bd = bd.setScale(getDecimals(), BigDecimal.ROUND_HALF_UP);

			// create a string buffer to handle insertion and deletion of chars
			StringBuffer buffer = new StringBuffer(bd.toString());

			// remove the decimal character from the string
			int posDecimal = buffer.indexOf(".");

			if (posDecimal != -1) {
				buffer.deleteCharAt(posDecimal);
			}

			text = JadeStringUtil.rightJustifyInteger(buffer.toString(), getLength());

			if (getDecimalCharacter() != '.') {
				text = JadeStringUtil.change(text, '.', getDecimalCharacter());
			}

		} else if (getFieldType() == DATE_JMA) {
			// Only lengths 10, 8 and 6 are handled. Any other length fails when writing, even
			// though checkField accepted the value.
			if (getLength() == 10) {
				// dd.mm.yyyy format
				text = new JADate(getValue()).toStr(".");
			} else if (getLength() == 8) {
				// date without separator
				text = new JADate(getValue()).toStr(null);
			} else if (getLength() == 6) {
				// date without separator, two-digit year
				StringBuffer sDate = new StringBuffer(new JADate(getValue()).toStr(null));
				// Removes the first two digits of the year, e.g. 15031975 becomes 150375.
				sDate.delete(4, 6);
				text = sDate.toString();
			} else {
				// date field needs a specific length
				throw new java.lang.Exception("Cannot convert date field " + getName());
			}
		} else if (getFieldType() == DATE_AMJ) {
			if (getLength() == 8) {
				// yyyymmdd format
				text = new JADate(getValue()).toStrAMJ();
			} else if (getLength() == 6) {
				// yymmdd
				String sDate = new JADate(getValue()).toStrAMJ();
				// Removes the century, e.g. 19750315 becomes 750315.
				sDate = sDate.substring(2);
				text = sDate;
			} else {
				// date field needs a specific length
				throw new java.lang.Exception("Cannot convert date field " + getName());
			}
		} else {
			throw new java.lang.Exception("Field type not implemented for field " + getName());
		}

		return text;
	}

	public int getSequence() {
		return sequence;
	}

	/**
	 * Gets the value property (java.lang.String) value.
	 * 
	 * @return The value property value.
	 * @see #setValue
	 */
	public String getValue() {
		// A constant field always reports its default value and ignores the value property.
		if (getFieldType() == CONSTANT) {
			return getDefaultValue();
		} else {
			return this.value;
		}
	}

	/**
	 * Sets the value property (java.lang.String) from a string value, sets the
	 * field value using a string parameter
	 * 
	 * @param newValue
	 *            The new value property value.
	 * @see #getValue
	 */
	protected void parseValue(String newValue, BSession session) throws java.lang.Exception {
		// constant values can't be set, don't do anything

		if (getFieldType() == CONSTANT) {
			// Constants are never parsed, so the text at their position is not compared with the
			// constant and checkField is not run.
			return;
		} else {
			if (newValue == null) {
				throw new java.lang.Exception("Null value not accepted when parsing field " + getName());
			} else {
				// set value
				// string value: set value
				if (getFieldType() == STRING) {
					value = newValue;
				} else if (getFieldType() == INTEGER) {
					// integer value: must be parsable as a long
					try {
						// Stored as normalised by Long, e.g. "00042" becomes "42". Any text that
						// Long.parseLong rejects makes the field fail.
						value = String.valueOf(Long.parseLong(newValue));
					} catch (Exception e) {
						throw new java.lang.Exception("Value of field '" + getName() + "' is not an integer.");
					}
				} else if (getFieldType() == NUMBER_VAR_DECIMALS) {
					// number with a variable number of decimal places: make sure
					// it contains the decimal character
					int posDecimal = newValue.indexOf(decimalCharacter);
					// The text must contain the configured decimal character, so "12" is refused
					// even though it is a number.
					if (posDecimal == -1) {
						throw new java.lang.Exception("No decimal character detected in field " + getName());
					} else {
						// replace decimal character if its not a '.'
						if (decimalCharacter != '.') {
							// Always stored with '.', so the rest of the class handles only one
							// decimal character.
							newValue = newValue.replace(decimalCharacter, '.');
						}
					}

					try {
						value = new java.math.BigDecimal(newValue).toString();
					} catch (Exception e) {
						throw new java.lang.Exception("Value of field '" + getName() + "' is not a number.");
					}
				} else if (getFieldType() == NUMBER_FIXED_DECIMALS) {
					// number with a fixed number of decimals
					try {
						// create my own string, inserting the decimal delimiter at the correct position of the string
						String sValue = newValue.substring(0, getLength() - getDecimals());
						sValue += '.';
						sValue += newValue.substring(getLength() - getDecimals());

						// Splits the text by position, and BigDecimal drops the leading zeros.
						// With length 7 and 2 decimals, "0012345" becomes "00123.45" and is stored
						// as "123.45".
						value = new BigDecimal(sValue).toString();
					} catch (Exception e) {
						throw new java.lang.Exception("Value of field '" + getName() + "' is not a number.");
					}

				} else if (getFieldType() == DATE_JMA) {
					// check length
					if (newValue.length() == getLength()) {
						// decode date based on length of string
						int jour = Integer.parseInt(newValue.substring(0, 2));
						// The day is always the first two characters. Length 10 reads dd.mm.yyyy;
						// other matching lengths read ddmmyy or ddmmyyyy without separators.
						int mois = 0;
						if (getLength() == 10) {
							mois = Integer.parseInt(newValue.substring(3, 5));
						} else {
							mois = Integer.parseInt(newValue.substring(2, 4));
						}
						int annee = 0;
						if (getLength() == 10) {
							annee = Integer.parseInt(newValue.substring(6));
						} else {
							annee = Integer.parseInt(newValue.substring(4));
						}
						if (getLength() == 6) {
							// Six-character dates use a fixed pivot: 00–19 become 2000–2019 and
							// 20–99 become 1920–1999, e.g. "150375" gives 15.03.1975.
							if (annee < 20) {
								annee += 2000;
							} else {
								annee += 1900;
							}
						}

						JADate date = new JADate(jour, mois, annee);
						// The value is held as dd.mm.yyyy for every date length; getRecordValue
						// converts it back to the field format.
						setValue(date.toStr("."));
					} else {
						throw new java.lang.Exception("Size does not match specified value for field '" + getName()
								+ "'");
					}
				} else if (getFieldType() == DATE_AMJ) {
					// in a record descriptor, the length of the field is used to
					// determine if the year is expressed with two or four digits:
					// the string to parse is assumed to have the length of the field
					if (newValue.length() == getLength()) {
						// decode date based on length of string
						int annee = 0;
						int mois = 0;
						int jour = 0;

						if (getLength() == 8) {
							// date specified with four-digit year
							annee = Integer.parseInt(newValue.substring(0, 4));
							mois = Integer.parseInt(newValue.substring(4, 6));
							jour = Integer.parseInt(newValue.substring(6));
						} else {
							// date with year on two digits
							annee = Integer.parseInt(newValue.substring(0, 2));
							mois = Integer.parseInt(newValue.substring(2, 4));
							jour = Integer.parseInt(newValue.substring(4));

							// 2-digit year: six digit date
							JADate d = JACalendar.today();
							// The last two digits of today's year. Two-digit years up to next
							// year then map to the 2000s, and the others map to the 1900s.
							int year2 = d.getYear() % 100;

							if (annee <= (year2 + 1)) {
								annee += 2000;
							} else {
								annee += 1900;
							}
						}

						JADate date = new JADate(jour, mois, annee);
						setValue(date.toStr("."));
					} else {
						throw new java.lang.Exception("Size does not match specified value for field '" + getName()
								+ "'");
					}
				} else {
					throw new java.lang.Exception("Field type not implemented for field " + getName());
				}
			}
		}

		// Validation runs after the value is stored, so when it throws, the field already holds
		// the new value.
		checkField(session);
	}

	/**
	 * sets a new decimal character
	 */
	public void setDecimalCharacter(char newChar) {
		decimalCharacter = newChar;
	}

	/**
	 * Sets the defaultValue property (java.lang.String) value.
	 * 
	 * @param newValue
	 *            The new value property value.
	 * @see #getDefaultValue
	 */
	public void setDefaultValue(String newValue) {
		defaultValue = newValue;
	}

	/**
	 * Sets the value property (java.lang.String) value.
	 * 
	 * @param newValue
	 *            The new value property value.
	 * @see #getValue
	 */
	public void setValue(String newValue) {
		// Constant fields ignore this call; their value comes only from the default value.
		if (getFieldType() != CONSTANT) {
			this.value = newValue;
		}
	}
}
