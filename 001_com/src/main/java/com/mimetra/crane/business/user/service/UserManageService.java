/*
 * Defines the user management operations (register, query, update and delete), published under the
 * SERVICE_NAME key. Results come back as status strings or lists, not as thrown exceptions.
 */
package com.mimetra.crane.business.user.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.model.PDAUserInfo;

import java.util.List;

public interface UserManageService extends IBaseService {

    public static final String SERVICE_NAME = "business.userManageService";

    public String registUser(String userid, String userName, String password);

    public List<PDAUserInfo> queryUserInfo(String userId, String userName);

    public String updateUserInfo(String userId, String userName, String password);
    
    public String deleteUser(String userId);
}
