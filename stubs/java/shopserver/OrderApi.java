// Part of the stand-in for the shop backend (orders helper: GetShopOrderList, GetOrderDeatil, CheckCode, OrderSure, SendMsg, UpdateMsgStatus).
package shopserver;

class OrderApi {

	static void register(ShopServer s) {}
}
