/**
 * The shared states, results and paging types of com.ixvetor.prototypes that are not written as Java.
 */
namespace java com.ixvetor.prototypes

enum GenericStates { SUCCESS = 0, FAILED = 1, ERROR = 2, DENIED = 3 }

enum LoginStates { SUCCESS = 0, MSGWRONG = 1, FROZON = 2, ERROR = 3 }

enum ChangePwdStates { SUCCESS = 0, PWD_NOT_VALIDATES = 1, ERROR = 2 }

enum FindBackPwdStates { SUCCESS = 0, PWD_NOT_VALIDATED = 1, USER_CAN_NOT_FIND = 2, VCODE_WRONG = 3, ERROR = 4 }

enum Games { BLACKJACK = 0, HUNTING = 1 }

enum OrderRecordTypes { FINISHED = 0 }

enum PaymentTerms { COIN = 0, MONEY = 1 }

enum CommodityCategories {
  GOLD_ITEMS = 0, SET_MENU = 1, BEERS = 2, FOREIGN_WINES = 3, DRINKS = 4,
  DRY_AND_GLACE_FRUIT = 5, COOKED_FOOD = 6, SNACKS = 7, OTHERS = 8
}

enum CommodityOrderBys { ALL = 0, PRICE = 1, SALES = 2, RECOMMENDED = 3 }

struct GenericResult {
  1: GenericStates State
}

/** pageNum counts from 1. */
struct Pager {
  1: i32 pageSize,
  2: i32 pageNum
}

struct PagerResult {
  1: i32 pageNum,
  2: i32 pageSize,
  3: i32 pagesCount,
  4: i32 rowsCount
}
