include "prototypes.thrift"
include "common.thrift"

namespace java com.ixvetor.apps.userServices.models

struct LoginEntity {
  1: string username,
  2: string password
}

struct RegisterEntity {
  1: string vcode,
  2: string tel,
  3: string pwd
}

struct FindBackPwdEntity {
  1: string newPwd,
  2: string tel,
  3: string vcode
}

struct ChangePwdEntity {
  1: string oldPwd,
  2: string newPwd
}

struct RegResult {
  1: prototypes.UserRegStates state
}

struct FindBackPwdResult {
  1: common.FindBackPwdStates state
}

struct ChangePwdResult {
  1: common.ChangePwdStates state
}

struct UserLoginResult {
  1: common.LoginStates state,
  2: string userId,
  3: string account,
  4: string nickName,
  5: string headUrl,
  6: i32 coin,
  7: double amount
}

struct UserInfoResult {
  1: common.GenericStates state,
  2: string userId,
  3: string account,
  4: string nickName,
  5: string headUrl,
  6: i32 coin,
  7: double amount
}
