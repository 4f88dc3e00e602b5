package json;

/**
 * A bridge answer ["true"|"false", data] read back: its status and the answer as it was.
 */
public final class JsonResult {
    public final String status;
    public final String response;

    public JsonResult(String status, String response) {
        this.status = status;
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }
}
