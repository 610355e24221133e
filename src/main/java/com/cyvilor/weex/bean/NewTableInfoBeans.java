package com.cyvilor.weex.bean;

/**
 * One TSC label of BluetoothPrinterModule.bluetoothPrinteUsingTscCommand's JSON array, which
 * TSCPrintManager prints. Its JSON keys are TSCTableInfoBean's nine fields (bp_title, bp_order_id,
 * bp_date, bp_shop_name, bp_time, bp_qrcode, title, desc, specification); keys that are missing
 * keep "".
 */
public class NewTableInfoBeans extends TSCTableInfoBean {
}
