package com.im.common.util.json;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.util.JsonFormat;

/**
 * JSON of protobuf messages (JsonFormat) and of plain objects (Gson).
 */
public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();
    private static final Gson GSON = new Gson();

    /**
     * JsonFormat's parser; lenient() and ignoringUnknownFields() both skip fields the message
     * does not know.
     */
    public static class Parser {
        private final JsonFormat.Parser parser;

        Parser(JsonFormat.Parser parser) {
            this.parser = parser;
        }

        public Parser ignoringUnknownFields() {
            return new Parser(parser.ignoringUnknownFields());
        }

        public Parser lenient() {
            return ignoringUnknownFields();
        }

        public void merge(String json, Message.Builder builder) throws InvalidProtocolBufferException {
            parser.merge(json, builder);
        }
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Parser parser() {
        return new Parser(JsonFormat.parser());
    }

    public Parser getParser() {
        return parser();
    }

    public static JsonFormat.Printer printer() {
        return JsonFormat.printer();
    }

    /**
     * The message as JSON, or null when it cannot be printed.
     */
    public String protoToJson(MessageOrBuilder message) {
        if (message == null) {
            return null;
        }
        try {
            return printer().print(message);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    /**
     * Messages go through protoToJson, anything else through Gson.
     */
    public String toJson(Object value) {
        return value instanceof MessageOrBuilder ? protoToJson((MessageOrBuilder) value) : GSON.toJson(value);
    }
}
