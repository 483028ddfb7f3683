/*
 * One limit entry for a remitter. It holds a code and status string, a nested ModeBean with IMPS
 * and NEFT values, and a nested LimitBean with total, consumed and remaining amounts. All values
 * are strings with plain getters and setters; strings start empty, while the two nested beans
 * start null.
 */
package beans;

/**
 * A remitter's limit for one transfer mode.
 */
public class RemitterLimitBean {

    private String code = "";
    /**
     * limit and mode stay null until set, so readers must check for null before calling their
     * getters.
     */
    private LimitBean limit;
    private ModeBean mode;
    private String status = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public LimitBean getLimit() {
        return limit;
    }

    public void setLimit(LimitBean limit) {
        this.limit = limit;
    }

    public ModeBean getMode() {
        return mode;
    }

    public void setMode(ModeBean mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** Whether IMPS and NEFT are open to the remitter. */
    public static class ModeBean {

        /**
         * The IMPS and NEFT values are free strings; this class does not restrict them to any
         * fixed set.
         */
        private String imps = "";
        private String neft = "";

        public String getImps() {
            return imps;
        }

        public void setImps(String imps) {
            this.imps = imps;
        }

        public String getNeft() {
            return neft;
        }

        public void setNeft(String neft) {
            this.neft = neft;
        }
    }

    /** The total, consumed and remaining amounts of a limit. */
    public static class LimitBean {

        /**
         * Amounts are strings, so any arithmetic needs parsing, and nothing here keeps remaining
         * equal to total minus consumed. For example, total "25000" with consumed "5000" would
         * normally come with remaining "20000".
         */
        private String total = "";
        private String consumed = "";
        private String remaining = "";

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getConsumed() {
            return consumed;
        }

        public void setConsumed(String consumed) {
            this.consumed = consumed;
        }

        public String getRemaining() {
            return remaining;
        }

        public void setRemaining(String remaining) {
            this.remaining = remaining;
        }
    }
}
