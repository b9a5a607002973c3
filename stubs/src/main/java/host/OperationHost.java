/*
 * Reads a JSON file, fills the in-memory store from its "data", builds the rows from objects or
 * stored ids, creates the plug-in by class name and runs one operation, then prints the result and
 * the whole store as JSON. execute calls the plug-in's events in a fixed order: prepare fields,
 * add validators, validate, before, begin, write, end, after.
 */
package host;

import java.io.FileReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The runner that plays the platform's part (a stand-in, not the platform): it runs one operation
 * of a plug-in over rows, with the platform's events in the platform's order, on the in-memory
 * store of HRBaseServiceHelper.
 */
public class OperationHost {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** Runs one operation; rows with a validation error are left out. */
    public static OperationResult execute(AbstractOperationServicePlugIn plugIn, String type, DynamicObject[] rows) {
        OperationResult result = plugIn.getOperationResult();
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorArgs);
        ExtendedDataEntity[] dataEntities = Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(dataEntities, plugIn.getOption(), result);
            validator.validate();
        }
        // A row goes on only if no validator added an error for it. When no row is left, the
        // result is marked failed and none of the transaction events run.
        DynamicObject[] validRows = Arrays.stream(rows).filter(row -> !result.isFailed(row)).toArray(DynamicObject[]::new);
        if (validRows.length == 0) {
            result.setSuccess(false);
            return result;
        }
        plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(validRows));
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(validRows));
        // Only save and audit write to the store, and audit first sets billstatus to "C". Any
        // other type only runs the events.
        if ("save".equals(type) || "audit".equals(type)) {
            for (DynamicObject row : validRows) {
                if ("audit".equals(type)) {
                    row.set("billstatus", "C");
                }
                new HRBaseServiceHelper(row.getEntityName()).saveOne(row);
            }
        }
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(validRows));
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(validRows));
        return result;
    }

    /**
     * Fills the store from input's "data", then runs input's "plugin" with "type" over its "rows"
     * of "entity": a number selects that stored row, an object is the row as the form sends it.
     */
    public static OperationResult run(JsonObject input) throws ReflectiveOperationException {
        if (input.has("data")) {
            fill(input.getAsJsonObject("data"));
        }
        String entity = input.get("entity").getAsString();
        List<DynamicObject> rows = new ArrayList<>();
        for (JsonElement row : input.getAsJsonArray("rows")) {
            rows.add(row.isJsonObject() ? toRow(entity, row.getAsJsonObject())
                : new HRBaseServiceHelper(entity).queryOne(row.getAsLong()));
        }
        AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class
            .forName(input.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
        return execute(plugIn, input.get("type").getAsString(), rows.toArray(new DynamicObject[0]));
    }

    /** Stores each entity's rows: {"entity": [row, ...], ...}. */
    public static void fill(JsonObject data) {
        for (Map.Entry<String, JsonElement> table : data.entrySet()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(table.getKey());
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                helper.saveOne(toRow(table.getKey(), row.getAsJsonObject()));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        JsonObject input;
        try (Reader reader = new FileReader(args[0])) {
            input = JsonParser.parseReader(reader).getAsJsonObject();
        }
        OperationResult result = run(input);
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("success", result.isSuccess());
        output.put("errors", result.getErrors());
        output.put("message", result.getMessage());
        output.put("showMessage", result.isShowMessage());
        Map<String, Object> store = new LinkedHashMap<>();
        HRBaseServiceHelper.getTables().forEach((entity, table) -> {
            List<Object> rows = new ArrayList<>();
            table.values().forEach(row -> rows.add(toJson(row)));
            store.put(entity, rows);
        });
        output.put("store", store);
        System.out.println(new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(output));
    }

    /** A JSON object as a row: whole numbers read as long, "yyyy-MM-dd" as dates, objects as rows. */
    public static DynamicObject toRow(String entity, JsonObject json) {
        DynamicObject row = new DynamicObject(entity);
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonObject()) {
                row.set(field.getKey(), toRow(null, value.getAsJsonObject()));
            } else if (value.isJsonPrimitive()) {
                row.set(field.getKey(), toValue(value.getAsJsonPrimitive()));
            } else {
                row.set(field.getKey(), null);
            }
        }
        return row;
    }

    private static Object toValue(JsonPrimitive value) {
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            double number = value.getAsDouble();
            // A whole number becomes a long and any other number stays a double, so 3 gives the
            // long 3 and 2.5 gives the double 2.5.
            return number == Math.rint(number) ? (Object) value.getAsLong() : (Object) number;
        }
        String text = value.getAsString();
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat(DATE_FORMAT).parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(text, e);
            }
        }
        return text;
    }

    private static Map<String, Object> toJson(DynamicObject row) {
        Map<String, Object> json = new LinkedHashMap<>();
        row.getValues().forEach((name, value) -> json.put(name, value instanceof DynamicObject ? toJson((DynamicObject) value)
            : value instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) value) : value));
        return json;
    }
}
