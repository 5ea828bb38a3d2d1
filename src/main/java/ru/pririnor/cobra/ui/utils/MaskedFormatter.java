package ru.pririnor.cobra.ui.utils;

import java.text.ParseException;

/**
 * Fits a value into a mask such as "+# (###) ###-##-##": each '#' takes one digit, every other
 * mask character is a literal written as it is.
 */
public class MaskedFormatter {

    private static final char DIGIT = '#';

    private final String mask;
    private char placeholderCharacter = ' ';
    private boolean valueContainsLiteralCharacters = true;

    public MaskedFormatter(String mask) {
        this.mask = mask;
    }

    /**
     * Written in place of the digits the value does not have.
     */
    public void setPlaceholderCharacter(char placeholderCharacter) {
        this.placeholderCharacter = placeholderCharacter;
    }

    /**
     * True: the value holds the literals too, each at its mask position. False: the value holds
     * only the digits.
     */
    public void setValueContainsLiteralCharacters(boolean valueContainsLiteralCharacters) {
        this.valueContainsLiteralCharacters = valueContainsLiteralCharacters;
    }

    /**
     * Characters beyond the mask are dropped. A character that does not fit throws, with its
     * index in the value as the error offset.
     */
    public String valueToString(String value) throws ParseException {
        StringBuilder result = new StringBuilder();
        int index = 0;

        for (int i = 0; i < mask.length(); i++) {
            char maskChar = mask.charAt(i);
            boolean inValue = index < value.length();
            char c = inValue ? value.charAt(index) : 0;

            if (maskChar != DIGIT) {
                result.append(maskChar);
                if (valueContainsLiteralCharacters) {
                    if (inValue && c != maskChar) {
                        throw new ParseException("Invalid character: " + c, index);
                    }
                    index++;
                }
            } else if (!inValue) {
                result.append(placeholderCharacter);
            } else if (Character.isDigit(c)) {
                result.append(c);
                index++;
            } else {
                throw new ParseException("Invalid character: " + c, index);
            }
        }

        return result.toString();
    }
}
