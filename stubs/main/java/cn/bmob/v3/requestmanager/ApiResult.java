// Part of the small Bmob SDK replacement: a server reply, {"result": {"code", "message"}, "data"}.
package cn.bmob.v3.requestmanager;

import com.google.gson.JsonElement;

public class ApiResult {
    private Result result;
    private JsonElement data;

    public Result getResult() {
        return result;
    }

    public JsonElement getData() {
        return data;
    }

    public static class Result {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
