/*
 * Holds server endpoints sent in a response: a web API URL, push and file server host and port
 * pairs, and two entry URLs, on top of the base response fields. The class is Serializable, and
 * FILENAME names a file in the application's files directory.
 */
package com.zenbeza.microcomm.healthy.bean;

import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;

import java.io.File;
import java.io.Serializable;

public class ServerInfo extends BaseResponseObject implements Serializable{
    public String webapi_url;
    public String push_server_ip;
    public int push_server_port;
    public String file_server_ip;
    public int file_server_port;
    public String top_entry_url;
    public String activity_entry_url;
    /**
     * Computed once, when the class is initialized, from the application singleton, so
     * MovnowApplication.getInstance() must already return an instance the first time this class is
     * loaded.
     */
    public final static String FILENAME = MovnowApplication.getInstance().getFilesDir().getPath() + File.separator + "serverinfo.ddst";
    @Override
    public String toString() {
        return "ServerInfo{" +
                "webapi_url='" + webapi_url + '\'' +
                ", push_server_ip='" + push_server_ip + '\'' +
                ", push_server_port=" + push_server_port +
                ", file_server_ip='" + file_server_ip + '\'' +
                ", file_server_port=" + file_server_port +
                ", top_entry_url='" + top_entry_url + '\'' +
                ", gctivity_entry_url='" + activity_entry_url + '\'' +
                '}';
    }
}
