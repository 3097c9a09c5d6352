/*
 * Implements UserManageService by passing each call to an injected IBaseInfoService, which answers
 * with JSON text, and turning that reply into status strings or PDAUserInfo objects. No exception
 * leaves these methods. A DSNNSException has its message read as JSON, and a statuscode of 401
 * marks the session as expired in the ApplicationContext singleton; any other exception is only
 * logged. setBaseInfoService must be called before any operation.
 */
package com.mimetra.crane.business.user.service.impl;

import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.webservice.IBaseInfoService;
import com.mimetra.crane.business.user.service.UserManageService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.PDAUserInfo;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserManageServiceImpl implements UserManageService {

    private static final Log log = LogFactory.getLog(UserManageServiceImpl.class);

    /**
     * Injected through the setter below; every operation calls it, and nothing here checks it for
     * null.
     */
    private IBaseInfoService baseInfoService;

    public void setBaseInfoService(IBaseInfoService baseInfoService) {
        this.baseInfoService = baseInfoService;
    }

    /**
     * 新增用户信息
     * @param userId   用户id
     * @param userName 用户名称
     * @param password 用户密码
     */
    @Override
    public String registUser(String userId, String userName, String password) {

        // The result is either "ok" or text starting with "error:", so callers can test the
        // prefix.
        String strRtn = "";

        try {
            // The reply is read as a JSON object. A "status" of "ok" gives "ok"; anything else
            // gives "error:" plus the "msg" field. For example, {"status":"fail","msg":"x"} yields
            // "error:x".
            JSONObject result = JSONObject.fromObject(baseInfoService.registUser(userId, userName, password));
            if (result != null) {
                if ("ok".equals(result.getString("status"))) {
                    strRtn = "ok";
                } else {
                    strRtn = "error:" + result.getString("msg");
                }
            } else {
                strRtn = "error:调用服务组件返回null";
            }
        } catch (DSNNSException e) {
            log.error("调用接口出现异常！", e);
            String msg = e.getMessage();
            // The exception message is read as JSON holding "statuscode". Only 401 changes state.
            // On this path the method returns a fixed error text with the "error:" prefix.
            strRtn = "error:调用服务组件出现异常";
            JSONObject message = JSONObject.fromObject(msg);
            int status = message.getInt("statuscode");
            if (status == 401) {
                ApplicationContext.Instance().setSessionExpired(true);
            }
        } catch (Exception e) {
            if (e instanceof DSNNSException) {
                log.error("调用服务组件IBillInformationService.queryNextMCodeByMCode()，"
                        + "传入参数：[userId=" + userId + ",userName=" + userName + ",password=***];"
                        + "错误：" + e.getMessage());
            } else {
                log.error(e.getMessage());
            }
            strRtn = "error:调用服务组件出现异常";
        }

        return strRtn;
    }

    /**
     * 根据传入参数查询用户信息
     * @param userId   用户id
     * @param userName 用户名称
     */
    @Override
    public List<PDAUserInfo> queryUserInfo(String userId, String userName) {

        // Created before the call, so callers always get a list, empty on failure, and never null.
        List<PDAUserInfo> list = new ArrayList<PDAUserInfo>();

        try {
            String strRtn = baseInfoService.queryUserInfo(userId, userName);
            // The reply must be a JSON array of objects with userId, userName and password. Each
            // object becomes one PDAUserInfo in array order, so a two-element array yields two
            // entries.
            JSONArray resultArray = JSONArray.fromObject(strRtn);
            if (resultArray != null) {
                for (int i = 0; i < resultArray.size(); i++) {
                    JSONObject result = resultArray.getJSONObject(i);
                    if (result != null) {
                        PDAUserInfo userInfo = new PDAUserInfo();
                        userInfo.setUserId(result.getString("userId"));
                        userInfo.setUserName(result.getString("userName"));
                        userInfo.setPassword(result.getString("password"));
                        list.add(userInfo);
                    }
                }
            }
        } catch (DSNNSException e) {
            log.error("调用接口出现异常！", e);
            String msg = e.getMessage();
            JSONObject message = JSONObject.fromObject(msg);
            int status = message.getInt("statuscode");
            if (status == 401) {
                ApplicationContext.Instance().setSessionExpired(true);
            }
        } catch (Exception e) {
            log.error("调用接口出现异常！", e);
        }

        return list;

    }

    /**
     * 修改用户信息
     * @param userId   用户id
     * @param userName 用户名称
     * @param password 用户密码
     */
    @Override
    public String updateUserInfo(String userId, String userName, String password) {

        String strRtn = "";

        try {
            // Same reply handling as registUser: "ok" on success, otherwise "error:" plus the
            // "msg" field.
            JSONObject result = JSONObject.fromObject(baseInfoService.updateUserInfo(userId, userName, password));
            if (result != null) {
                if ("ok".equals(result.getString("status"))) {
                    strRtn = "ok";
                } else {
                    strRtn = "error:" + result.getString("msg");
                }
            } else {
                strRtn = "error:调用服务组件返回null";
            }
        }  catch (DSNNSException e) {
            log.error("调用接口出现异常！", e);
            strRtn = "error:调用服务组件出现异常";
            String msg = e.getMessage();
            JSONObject message = JSONObject.fromObject(msg);
            int status = message.getInt("statuscode");
            if (status == 401) {
                ApplicationContext.Instance().setSessionExpired(true);
            }        
        } catch (Exception e) {
            log.error("调用接口出现异常！", e);
            // As in registUser, this returns a fixed error text with the "error:" prefix.
            strRtn = "error:调用服务组件出现异常";
        }

        return strRtn;
    }

    @Override
    public String deleteUser(String userId) {

        // Unlike the other methods, the remote reply is passed back unchanged, without JSON
        // parsing.
        try {
            return baseInfoService.deleteUser(userId);
        }  catch (DSNNSException e) {
            log.error("调用接口出现异常！", e);
            String msg = e.getMessage();
            JSONObject message = JSONObject.fromObject(msg);
            int status = message.getInt("statuscode");
            if (status == 401) {
                ApplicationContext.Instance().setSessionExpired(true);
            }
        } catch (Exception e) {
            log.error("调用接口出现异常！", e);
        }

        // Reached only after an exception, so "fail" marks a failed call rather than a reply from
        // the service.
        return "fail";
    }
    

}
