/*
 * Wraps the platform's Thrift services in static calls. Each call builds a client through
 * ServiceFactory from the Host that InitThriftFactory.hostMap holds for that service class, makes
 * one remote call and returns the result. The calls that use hostMap return null (or false) when
 * the map has not been built or the call throws TException, so callers must treat null as failure.
 * The map must be built before these calls can succeed, and tokenIsValid builds it on first use.
 * getTokenFromEntrance and the instance method getHostList reach the entrance service directly and
 * need no map. The instance methods share a separate static host list.
 */
package com.ixvetor.ktvplantform.thrifthttp;

import com.ixvetor.apps.basicServices.EntranceService;
import com.ixvetor.apps.basicServices.models.HostDetail;
import com.ixvetor.apps.basicServices.models.HostResult;
import com.ixvetor.apps.basicServices.models.SocketResult;
import com.ixvetor.apps.basicServices.models.TokenResult;
import com.ixvetor.apps.userServices.RegisterService;
import com.ixvetor.apps.userServices.SecurityService;
import com.ixvetor.apps.userServices.UserinfoService;
import com.ixvetor.apps.userServices.ValidateService;
import com.ixvetor.apps.userServices.models.ChangePwdEntity;
import com.ixvetor.apps.userServices.models.ChangePwdResult;
import com.ixvetor.apps.userServices.models.FindBackPwdEntity;
import com.ixvetor.apps.userServices.models.FindBackPwdResult;
import com.ixvetor.apps.userServices.models.LoginEntity;
import com.ixvetor.apps.userServices.models.RegResult;
import com.ixvetor.apps.userServices.models.RegisterEntity;
import com.ixvetor.apps.userServices.models.UserLoginResult;
import com.ixvetor.ktvplantform.log.Logger;
import com.ixvetor.prototypes.Games;
import com.ixvetor.prototypes.GenericResult;
import com.ixvetor.prototypes.GenericStates;
import com.ixvetor.prototypes.SocketTypes;
import com.ixvetor.prototypes.TerminalSources;
import com.ixvetor.service.client.Host;
import com.ixvetor.service.client.ServiceFactory;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.thrift.TException;

public class AppClient {

    private static Logger logger = Logger.getLogger(AppClient.class);

    /**
     * The list is shared by all instances. Only a successful getHostList sets it, and
     * getHostDetail reads it, so it stays null until the entrance service answers SUCCESS.
     */
    private static List<HostDetail> hosts = null;



    /**
     * Fetches the host list from the entrance service.
     * 
     * @param token
     *            服务 token
     * @return true or false
     */
    public boolean getHostList(String token) {
        boolean re = false;

        Host host4entranceService = new Host();
        host4entranceService
                .setAddress(InitThriftFactory.entranceAddress());
        // The port is set apart from the address string, which entranceAddress returns as a full
        // URL; InitThriftFactory and getTokenFromEntrance use the same pair.
        host4entranceService.setPort(10200);
        @SuppressWarnings("resource")
        EntranceService.Client entranceService = ServiceFactory.createClient(EntranceService.Client.class,
                host4entranceService);

        HostResult hostRe;
        try {
            // Parsing checks that the token is a UUID. A malformed token throws
            // IllegalArgumentException out of this method, because only TException is caught.
            UUID serverToken = UUID.fromString(token);
            hostRe = entranceService.getHostAddresses(serverToken.toString());
            // Any other state leaves the previous host list in place, and the method returns
            // false.
            if (hostRe.state == GenericStates.SUCCESS) {
                hosts = hostRe.getDetails();
                logger.i("hosts=::" + hosts.toString());
                re = true;
            }
        } catch (TException e) {
            logger.e(e.getMessage());
        }

        return re;

    }


   /**
    * Builds the entrance client from entranceAddress rather than hostMap, so it can fetch a
    * terminal token before any host map exists; returns null if the call throws.
    */
   public static TokenResult getTokenFromEntrance(){
       Host host4entranceService = new Host();
       host4entranceService
               .setAddress(InitThriftFactory.entranceAddress());
       host4entranceService.setPort(10200);
       @SuppressWarnings("resource")
       EntranceService.Client entranceService = ServiceFactory.createClient(EntranceService.Client.class,
               host4entranceService);
       TokenResult tokenRe= null;

        try {
            tokenRe = entranceService.getTerminalToken(TerminalSources.ANDROID, "0.0.1", "ixvetor");
        } catch (TException e) {
            logger.e(e.getMessage());

        }

        return tokenRe;
    }
    public static SocketResult getSocketAddresses(String terminalToken) {
        SocketResult socketRe = null;
        // Requires hostMap. The request is fixed to the SOCKET type and the HUNTING game, and null
        // comes back when the map is unset or the call fails.
        if (InitThriftFactory.hostMap != null) {
            EntranceService.Client entranceService = ServiceFactory.createClient(EntranceService.Client.class,
                    InitThriftFactory.hostMap.get(EntranceService.class));
            try {
                socketRe = entranceService.getSocketAddresses(SocketTypes.SOCKET, Games.HUNTING, terminalToken);

            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return socketRe;
    }

    /**
     * Sends the same token request as getTokenFromEntrance, but through the EntranceService entry
     * in hostMap, so it returns null until that map is built.
     */
    public static TokenResult getToken() {
        TokenResult tokenRe = null;
        if (InitThriftFactory.hostMap != null) {
            EntranceService.Client entranceService = ServiceFactory.createClient(EntranceService.Client.class,
                    InitThriftFactory.hostMap.get(EntranceService.class));

            try {
                tokenRe = entranceService.getTerminalToken(TerminalSources.ANDROID, "0.0.1", "ixvetor");
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return tokenRe;
    }

    public static boolean tokenIsValid(String token) {
        boolean isValid = false;
        try {
            // 启动时还没有主机列表：先用这个token取，才找得到校验服务
            if (InitThriftFactory.hostMap == null) new InitThriftFactory(token);
        } catch (TException e) {
            logger.e(e.getMessage());
        }
        // If the constructor threw or the entrance did not answer SUCCESS, hostMap is still null,
        // and the method returns false without asking the validation service.
        if (InitThriftFactory.hostMap != null) {
            ValidateService.Client validateService = ServiceFactory.createClient(ValidateService.Client.class,
                    InitThriftFactory.hostMap.get(ValidateService.class));

            try {
                isValid = validateService.tokenIsValid(token);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return isValid;
    }

    public static GenericResult requestValidateCode(String terminalToken, String tel) {
        GenericResult genericRe = null;
        // Also requires a RegisterService entry; errors here are printed as stack traces rather
        // than sent to the logger.
        if (InitThriftFactory.hostMap != null && InitThriftFactory.hostMap.get(RegisterService.class) != null) {
            RegisterService.Client registerService = ServiceFactory.createClient(RegisterService.Client.class,
                    InitThriftFactory.hostMap.get(RegisterService.class));

            try {
                genericRe = registerService.requestValidateCode(tel, terminalToken);
            } catch (TException e) {
                e.printStackTrace();
            }

        }
        return genericRe;
    }

    /**
     * Sends the phone number and token to the security service's code request; returns null when
     * hostMap is unset or the call throws.
     */
    public static GenericResult requestFindPwdValidateCode(String terminalToken, String tel) {
        GenericResult genericRe = null;
        if (InitThriftFactory.hostMap != null && InitThriftFactory.hostMap.get(RegisterService.class) != null) {
            SecurityService.Client securityService = ServiceFactory.createClient(SecurityService.Client.class,
                    InitThriftFactory.hostMap.get(SecurityService.class));

            try {
                genericRe = securityService.requestSecurityCode(tel, terminalToken);
            } catch (TException e) {
                e.printStackTrace();
            }

        }
        return genericRe;
    }

    public static RegResult reg(String terminalToken, String vcode, String tel, String pwd) {
        RegResult regRe = null;
        if (InitThriftFactory.hostMap != null) {
            RegisterService.Client registerService = ServiceFactory.createClient(RegisterService.Client.class,
                    InitThriftFactory.hostMap.get(RegisterService.class));

            try {
                // The argument order is validation code, phone number, password.
                RegisterEntity reEntity = new RegisterEntity(vcode, tel, pwd);
                regRe = registerService.reg(reEntity, terminalToken);
            } catch (TException e) {
                e.printStackTrace();
            }

        }
        return regRe;
    }

    public static FindBackPwdResult findBackPwd(String terminalToken, String oldPwd, String newPwd, String tel, String vcode) {
        FindBackPwdResult findBackPwdRe = null;
        if (InitThriftFactory.hostMap != null) {
            SecurityService.Client securityService = ServiceFactory.createClient(SecurityService.Client.class,
                    InitThriftFactory.hostMap.get(SecurityService.class));

            try {
                // newPwd, tel, code
                FindBackPwdEntity entity = new FindBackPwdEntity(newPwd, tel, vcode);
                // The token is sent beside the entity, not inside it; a null result means no
                // hostMap or a failed call.
                findBackPwdRe = securityService.findBackPwd(entity, terminalToken);
            } catch (TException e) {
                e.printStackTrace();
            }

        }
        return findBackPwdRe;
    }

    public static ChangePwdResult changePwd(String terminalToken, String oldPwd, String newPwd) {
        ChangePwdResult changePwdRe = null;
        if (InitThriftFactory.hostMap != null) {
            SecurityService.Client securityService = ServiceFactory.createClient(SecurityService.Client.class,
                    InitThriftFactory.hostMap.get(SecurityService.class));

            try {
                // Old password first, then new.
                ChangePwdEntity entity = new ChangePwdEntity(oldPwd, newPwd);
                changePwdRe = securityService.changePwd(entity, terminalToken);
            } catch (TException e) {
                e.printStackTrace();
            }

        }
        return changePwdRe;
    }

    /**
     * Login goes to ValidateService, the same service that checks tokens, with the username and
     * password wrapped in one entity.
     */
    public static UserLoginResult login(String terminalToken, String username, String password) {
        UserLoginResult userLoginRe = null;

        if (InitThriftFactory.hostMap != null) {
            ValidateService.Client userService = ServiceFactory.createClient(ValidateService.Client.class,
                    InitThriftFactory.hostMap.get(ValidateService.class));

            try {
                LoginEntity entity = new LoginEntity(username, password);
                userLoginRe = userService.login(entity, terminalToken);
            } catch (TException e) {
                e.printStackTrace();
            }
        }

        return userLoginRe;

    }

    /**
     * ChangeHeadImg calls this with the image id first and the terminal token second. A null
     * return covers an unset hostMap, a missing RegisterService entry and a failed call, and that
     * task reports all three as failure.
     */
    public static GenericResult changeHeadImg(String imgId, String terminalToken) {
        GenericResult genericRe = null;
        if (InitThriftFactory.hostMap != null && InitThriftFactory.hostMap.get(RegisterService.class) != null) {
            UserinfoService.Client userinfoService = ServiceFactory.createClient(UserinfoService.Client.class,
                    InitThriftFactory.hostMap.get(UserinfoService.class));

            try {
                genericRe = userinfoService.changeHeadImg(imgId, terminalToken);
            } catch (TException e) {
                e.printStackTrace();
            }

        }
        return genericRe;
    }

    /**
     * Same path as changeHeadImg, sending the new nickname with the token.
     */
    public static GenericResult changeNickName(String nickName, String token) {
        GenericResult genericRe = null;
        if (InitThriftFactory.hostMap != null && InitThriftFactory.hostMap.get(RegisterService.class) != null) {
            UserinfoService.Client userinfoService = ServiceFactory.createClient(UserinfoService.Client.class,
                    InitThriftFactory.hostMap.get(UserinfoService.class));

            try {
                genericRe = userinfoService.changeNickName(nickName, token);
            } catch (TException e) {
                e.printStackTrace();
            }

        }
        return genericRe;
    }

    /**
     * Walks hosts in order and returns the first entry whose service name equals
     * className.getName(), or null when hosts is unset or nothing matches. Names are compared
     * exactly, so the service interface class is expected. EntranceService.class gives
     * com.ixvetor.apps.basicServices.EntranceService, while EntranceService.Client.class gives a
     * name ending in $Client, which would not match an entry holding the former.
     */
    public HostDetail getHostDetail(Class<?> className) {

        if (hosts != null) {
            Iterator<HostDetail> iterator = hosts.iterator();
            HostDetail hostDetail;
            while (iterator.hasNext()) {
                hostDetail = iterator.next();
                if (hostDetail.getServiceName().equals(className.getName())) {
                    return hostDetail;
                }
            }
        }
        return null;
    }

    /**
     * Copies only the address and port into a new Host; passing the null that getHostDetail
     * returns on a miss throws NullPointerException.
     */
    public Host initHost(HostDetail details) {
        Host host = new Host();
        host.setAddress(details.getAddress());
        host.setPort(details.getPort());
        return host;
    }
}
