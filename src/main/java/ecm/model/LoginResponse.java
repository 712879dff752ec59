/*
 * Models the body of a login reply as Java objects, with nested static classes for the terminal,
 * message-queue, Ice, ECM and EMCU sections and a token string. Gson fills ecmInfo, emcuInfo,
 * rcxUrl, terminalInfo and cmName from the snake_case keys named in @SerializedName, and the
 * remaining fields from keys matching their field names. Nothing here validates or parses: each
 * getter returns what was read, and any absent section stays null.
 */
package ecm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {
    /**
     * msg and result are both plain Strings; this class does not interpret either.
     */
    private String msg;
    private String result;
    @SerializedName("ecm_info")
    private EcmInfo ecmInfo;
    @SerializedName("emcu_info")
    private EmcuInfo emcuInfo;
    @SerializedName("rcx_url")
    private String rcxUrl;
    @SerializedName("terminal_info")
    private TerminalInfo terminalInfo;
    /**
     * token is read from the key of the same name and held as received.
     */
    private String token;
    @SerializedName("cm_name")
    private String cmName;

    private List<Ice> iceList;
    private RabbitMq rabbitMq;

    public String getCmName() {
        return cmName;
    }

    public EcmInfo getEcmInfo() {
        return ecmInfo;
    }

    public EmcuInfo getEmcuInfo() {
        return emcuInfo;
    }

    /**
     * Returns the stored list itself, or null when the key was absent.
     */
    public List<LoginResponse.Ice> getIceList() {
        return iceList;
    }

    public String getMsg() {
        return msg;
    }

    public LoginResponse.RabbitMq getRabbitMq() {
        return rabbitMq;
    }

    public String getRcxUrl() {
        return rcxUrl;
    }

    public String getResult() {
        return result;
    }

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    public String getToken() {
        return token;
    }

    public void setCmName(String cmName) {
        this.cmName = cmName;
    }

    public void setEcmInfo(EcmInfo ecmInfo) {
        this.ecmInfo = ecmInfo;
    }

    public void setEmcuInfo(EmcuInfo emcuInfo) {
        this.emcuInfo = emcuInfo;
    }

    public void setIceList(List<LoginResponse.Ice> iceList) {
        this.iceList = iceList;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRabbitMq(LoginResponse.RabbitMq rabbitMq) {
        this.rabbitMq = rabbitMq;
    }

    public void setRcxUrl(String rcxUrl) {
        this.rcxUrl = rcxUrl;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTerminalInfo(TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginResponse() {
    }

    public static class TerminalInfo {
        /**
         * auth_user and auth_pwd are matched to JSON by these underscored field names, while their
         * accessors use camel-case names; renaming the fields would change the keys read.
         */
        private String auth_user;
        private String auth_pwd;
        private String displayName;
        private String number;
        private String terminalName;
        private String ispName;

        public String getAuthPwd() {
            return auth_pwd;
        }

        public String getAuthUser() {
            return auth_user;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getIspName() {
            return ispName;
        }

        public String getNumber() {
            return number;
        }

        public String getTerminalName() {
            return terminalName;
        }

        public void setAuthPwd(String auth_pwd) {
            this.auth_pwd = auth_pwd;
        }

        public void setAuthUser(String auth_user) {
            this.auth_user = auth_user;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setIspName(String ispName) {
            this.ispName = ispName;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setTerminalName(String terminalName) {
            this.terminalName = terminalName;
        }
    }


    /**
     * Fields map by name: description, domain, id, name, passWd and userId; id is an int, so a
     * missing key leaves it at 0.
     */
    public static class RabbitMq {
        private String description;
        private String domain;
        private int id;
        private String name;
        private String passWd;
        private String userId;

        public String getDescription() {
            return description;
        }

        public String getDomain() {
            return domain;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPassWd() {
            return passWd;
        }

        public String getUserId() {
            return userId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPassWd(String passWd) {
            this.passWd = passWd;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Each list element holds credential, domain and username Strings, each left null when absent.
     */
    public static class Ice {

        private String credential;
        private String domain;
        private String username;

        public String getCredential() {
            return credential;
        }

        public String getDomain() {
            return domain;
        }

        public String getUsername() {
            return username;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }

    /**
     * Wraps a single domain string read from under the ecm_info key.
     */
    public static class EcmInfo {
        private String domain;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }

    /**
     * Read from the emcu_info key; userId, password and domain are matched by these field names.
     */
    public static class EmcuInfo {
        private String userId;
        private String password;
        private String domain;

        public String getDomain() {
            return domain;
        }

        public String getPassword() {
            return password;
        }

        public String getUserId() {
            return userId;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
