/*
 * Fetches the exception log from the remote base-info service as JSON text and maps it to
 * SysExceptionLog objects. The remote service comes in through the setter and must be set before
 * getLogInfo is called. Most failures are logged and give back the empty list. A 401 status also
 * marks the session as expired. Connection failures are raised as CraneLocalException.
 */
package com.mimetra.crane.business.sel.service.impl;

import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.webservice.IBaseInfoService;
import com.mimetra.crane.business.sel.service.SysExceptionLogService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.model.SysExceptionLog;

import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysExceptionLogServiceImpl implements SysExceptionLogService {
    private static final Log log = LogFactory.getLog(SysExceptionLogServiceImpl.class);

    private IBaseInfoService baseInfoService;

    public void setBaseInfoService(IBaseInfoService baseInfoService) {
        this.baseInfoService = baseInfoService;
    }

    public List getLogInfo() {
        List list = new ArrayList<>();
        try {
            String info = baseInfoService.getLogInfo();
            // A reply that is empty or the text "null" means there are no entries, so the empty
            // list is returned without parsing.
            if (info.isEmpty() || info.equals("null")) return list;
            JSONArray jsonArray = JSONArray.fromObject(info);
            list = JSONArray.toList(jsonArray, SysExceptionLog.class);
        }
        catch (DSNNSException e) {
            log.error("调用接口异常！", e);
            String msg = e.getMessage();
            // The exception message is read as JSON with a statuscode field. A 401 sets the global
            // session-expired flag, and the caller still receives the empty list.
            JSONObject message = JSONObject.fromObject(msg);
            if (message.getInt("statuscode") == 401)
            {
                ApplicationContext.Instance().setSessionExpired(true);
            }
        }
        catch (Exception e) {
            log.error("调用接口方法(查询系统异常日志)：IBaseInfoService.getLogInfo()异常：" + e.getMessage());
            e.printStackTrace();
            // Only network-level causes are rethrown, so the view can report them; any other
            // failure returns the empty list.
            if (e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException) {
                throw new CraneLocalException(CONNECT_ERROR_MESSAGE);
            }
        }
        return list;
    }
}
