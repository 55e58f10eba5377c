/*
 * Plain data holder for a version record: the server's version code, name, description, package
 * address and size, plus a type and an update status whose values are not interpreted here. Every
 * field has a getter and a setter that store values unchanged, and toString prints all seven
 * fields for logging.
 */
package com.fenvara.antilost.domain.app;

public class VersionInfo {
    /**
     * This class never reads or checks this field or version_update_status; what their values mean
     * is left to the code that fills and reads them.
     */
    private int version_type;
    private int version_update_status;
    private int version_code;	               //服务器的版本号，和本地的版本号进行比较
    private String version_name;	           //服务器的版本名
    private String version_content;	        //	描述
    private String version_url;	        //安装包地址
    private int version_size;	          //	100K字节表示

    public int getVersion_type() {
        return version_type;
    }

    public void setVersion_type(int version_type) {
        this.version_type = version_type;
    }

    public int getVersion_update_status() {
        return version_update_status;
    }

    public void setVersion_update_status(int version_update_status) {
        this.version_update_status = version_update_status;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getVersion_content() {
        return version_content;
    }

    public void setVersion_content(String version_content) {
        this.version_content = version_content;
    }

    public String getVersion_url() {
        return version_url;
    }

    public void setVersion_url(String version_url) {
        this.version_url = version_url;
    }

    public int getVersion_size() {
        return version_size;
    }

    public void setVersion_size(int version_size) {
        this.version_size = version_size;
    }

    /**
     * String fields are wrapped in single quotes, so a null one shows as 'null' and an empty one
     * as '', which keeps the two cases apart in logs.
     */
    @Override
    public String toString() {
        return "VersionInfo{" +
                "version_type=" + version_type +
                ", version_update_status=" + version_update_status +
                ", version_code=" + version_code +
                ", version_name='" + version_name + '\'' +
                ", version_content='" + version_content + '\'' +
                ", version_url='" + version_url + '\'' +
                ", version_size=" + version_size +
                '}';
    }
}
