package Models;

import org.json.JSONObject;

/**
 * One dynamic-forms validation rule of a field. Java, because the Fields classes read it both as
 * properties (validationName) and through the getters (getValidationName()).
 */
public class DynamicFieldsValidationsModel {
    /**
     * Set once in the constructor. There are no setters.
     */
    private final String fieldId;
    private final String validationName;
    private final String validationDetails;
    private final JSONObject validationsRulesItem;

    /**
     * Values are stored exactly as passed, nulls included.
     */
    public DynamicFieldsValidationsModel(String fieldId, String validationName, String validationDetails, JSONObject validationsRulesItem) {
        this.fieldId = fieldId;
        this.validationName = validationName;
        this.validationDetails = validationDetails;
        this.validationsRulesItem = validationsRulesItem;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getValidationName() {
        return validationName;
    }

    public String getValidationDetails() {
        return validationDetails;
    }

    /**
     * Returns the held object itself, not a copy, so any change to it is seen by every holder.
     */
    public JSONObject getValidationsRulesItem() {
        return validationsRulesItem;
    }
}
