include "common.thrift"
include "userModels.thrift"

namespace java com.ixvetor.apps.userServices

service RegisterService {
  common.GenericResult requestValidateCode(1: string tel, 2: string token),
  userModels.RegResult reg(1: userModels.RegisterEntity entity, 2: string token)
}

service SecurityService {
  common.GenericResult requestSecurityCode(1: string tel, 2: string token),
  userModels.FindBackPwdResult findBackPwd(1: userModels.FindBackPwdEntity entity, 2: string token),
  userModels.ChangePwdResult changePwd(1: userModels.ChangePwdEntity entity, 2: string token)
}

service ValidateService {
  userModels.UserLoginResult login(1: userModels.LoginEntity entity, 2: string token),
  bool tokenIsValid(1: string token),
  common.GenericResult logout(1: string token)
}

service UserinfoService {
  common.GenericResult changeHeadImg(1: string imgId, 2: string token),
  common.GenericResult changeNickName(1: string nickName, 2: string token),
  userModels.UserInfoResult getUserInfo(1: string token)
}
