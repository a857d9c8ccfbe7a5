/**
 * Enums already written as Java in src/main/java/com/ixvetor/prototypes.
 * Include-only: this file is never generated.
 */
namespace java com.ixvetor.prototypes

enum PlayUserStates { AVAILABLE = 0, FROZEN = 1 }

enum RechargeRecordType { FINISHED = 0, CANCELED = 1 }

enum ReduceCoinStates { SUCCESS = 0, ERROR = 1, INSUFFICIENT = 2 }

enum ServerTypes { BLACKJACK = 0, HUNTING = 1 }

enum SexTypes { MAN = 0, WOMEN = 1, UNKNOWN = 2 }

enum SmsStates { DELIVERD = 0, UNDELIVERD = 1 }

enum SocketTypes { SOCKET = 0, WEBSOCKET = 1 }

enum StoreOperatorRoles { BIZSMANAGER = 0, BIZSOPRATOR = 1 }

enum TerminalSources { IOS = 0, DESKTOP = 1, ANDROID = 2, MANAGER = 3, WECHAT = 4, SERVER = 5 }

enum UserNameStates { SUCCESS = 0, NOTEXIST = 1, ERROR = 2 }

enum UserRegStates { SUCCESS = 0, ERROR = 1, PWD_NOT_VALIDATES = 2, VCODE_WRONG = 3, USER_EXIST = 4 }

enum UserSources { WECHAT = 0, ANDROID = 1, IOS = 2, WP = 3 }
