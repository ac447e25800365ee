package controlfile;

/**
 * How a task ended: a result code (0 for success) and the data that goes with it, such as a
 * TaskError.
 */
public class TaskResult {
    public int code;
    public Object data;

    public TaskResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * The data of a failed task: a message for the user and what caused it.
     */
    public static class TaskError {
        public String message;
        public Object data;

        public TaskError(String message, Object data) {
            this.message = message;
            this.data = data;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
