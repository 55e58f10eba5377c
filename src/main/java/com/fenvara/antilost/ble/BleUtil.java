/*
 * Static helpers for the BLE layer. They filter scanned devices by name and hand accepted ones to
 * BleCodeToDataUtil, check and extract manufacturer data from advertising records, and convert
 * between bytes, hex strings, MAC addresses, ints and padded text. Hex output is uppercase while
 * hex input is lowercased before parsing, so both cases are accepted.
 */
package com.fenvara.antilost.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.config.BaseConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.List;

/**
 * BLE 工具类
 */
public class BleUtil {
    /**
     * Indexed by a nibble value from 0 to 15 to give its uppercase ASCII hex digit.
     */
    private static final byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * 判断过滤蓝牙
     *
     * @param bluetoothDevice      Ble对象
     * @param filter_deviceName    设备名过滤列表
     * @param broadcastPacketBytes 厂商广播数据
     * @return boolean
     */
    public static boolean nameFilter(BluetoothDevice bluetoothDevice, String[] filter_deviceName, byte[] broadcastPacketBytes) {
        // Only devices that pass the name check reach Warehousing, and its result becomes this
        // method's result.
        if (nameMatchesFilter(bluetoothDevice, filter_deviceName, broadcastPacketBytes)) {
            return BleCodeToDataUtil.Warehousing(bluetoothDevice.getAddress(), bluetoothDevice.getName(), broadcastPacketBytes);
        } else {
            return false;
        }
    }

    public static boolean nameMatchesFilter(BluetoothDevice bluetoothDevice, String[] filter_deviceName, byte[] broadcastPacketBytes) {
        String name = bluetoothDevice.getName();
        String mac = bluetoothDevice.getAddress();
        if (name != null && mac != null) {
            // A non-empty caller list replaces the built-in default list entirely.
            if (filter_deviceName != null && filter_deviceName.length != 0) {
                return nameInFilterArray(name, filter_deviceName);
            } else {
                String filterNameStr = BaseConfig.BLE_FILTER_LIST;
                if (TextUtils.isEmpty(filterNameStr)) {
                    return true;
                } else {
                    String[] filterNames = filterNameStr.split(",");
                    int filterCount = filterNames.length;

                    for (int index = 0; index < filterCount; ++index) {
                        String filterName = filterNames[index];
                        // The match ignores case and trims the device name, but not the list
                        // entries.
                        if (filterName.toUpperCase().equals(name.trim().toUpperCase())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 广播包验证
     *
     * @param broadcastPacketBytes 广播包 byte数组
     * @param mac                  设备地址
     * @return boolean
     */
    public static boolean broadcastPacketVerification(byte[] broadcastPacketBytes, String mac) {
        // A packet needs at least 12 bytes, since indexes 10 and 11 are read; a shorter one fails.
        // For example, bytes 0 and 1 of 0x22 and 0x05 pass only if bytes 10 and 11 are 0x33 and 0x14.
        if (broadcastPacketBytes.length < 12) {
            return false;
        }
        return (broadcastPacketBytes[0] ^ 0x11) == broadcastPacketBytes[10] && (broadcastPacketBytes[1] ^ 0x11) == broadcastPacketBytes[11];
    }

    /**
     * Walks the record as length-type-data fields, where the length byte also counts the type
     * byte, hence the decrement. A 0xFF field's payload is copied to the start of a 30-byte array
     * and any tail stays zero; a later 0xFF field overwrites an earlier one. Other fields are
     * skipped by moving the position, and a zero length ends the walk.
     */
    public static byte[] parseData(byte[] scanRecord) {
        final int advData_mfgRaw_lenPureData = 30;
        byte[] receiveByteData = new byte[advData_mfgRaw_lenPureData];

        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;

            byte type = buffer.get();
            length -= 1;
            switch (type) {
                case (byte) 0xFF: // Manufacturer Specific data
                    buffer.get(receiveByteData, 0, length);
                    length = 0;
                    break;
            }
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }
        return receiveByteData;
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2; neither input is changed.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    public static byte[] listToByteArray(List<Byte> list) {
        if (list == null || list.size() < 0) {
            return null;
        }
        byte[] byte_ret = new byte[list.size()];
        int i = 0;
        for (byte bt : list) {
            byte_ret[i] = bt;
            i++;
        }
        return byte_ret;
    }

    /**
     * Reverses the address order: "AA:BB:CC:DD:EE:FF" gives bytes FF, EE, DD, CC, BB, AA. Any
     * count other than six colon-separated parts returns null, and a non-hex part makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static byte[] addressHexBytes(String mac) {
        String[] macArr = mac.split("\\:");

        if (macArr.length == 6) {
            byte[] addressHex = {
                    (byte) Integer.valueOf(macArr[5], 16).intValue(),
                    (byte) Integer.valueOf(macArr[4], 16).intValue(),
                    (byte) Integer.valueOf(macArr[3], 16).intValue(),
                    (byte) Integer.valueOf(macArr[2], 16).intValue(),
                    (byte) Integer.valueOf(macArr[1], 16).intValue(),
                    (byte) Integer.valueOf(macArr[0], 16).intValue(),
            };
            return addressHex;
        } else {
            return null;
        }
    }

    public static String Bytes2HexString(byte[] b) {
        byte[] buff = new byte[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            // High nibble first; masking after the shift removes sign extension, so byte 0xA5
            // gives "A5".
            buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
            buff[2 * i + 1] = hex[b[i] & 0x0f];
        }
        return new String(buff);
    }

    public static byte[] hexString2ByteArray(String hexStr) {
        if (hexStr == null || "".equals(hexStr)) {
            return null;
        }

        // Lowercases the input and pads odd lengths first. "1A" becomes "1a": h is 1 shifted left
        // by 4, which is 16, m is 10, and the byte is 26. Any non-hex character returns null for
        // the whole string.
        String hex = StringTo16String(hexStr);
        int hexlength = hex.length();
        int len = (hexlength / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            int h = (("0123456789abcdef".indexOf(achar[pos])) << 4);
            int m = ("0123456789abcdef".indexOf(achar[pos + 1]));
            if (h < 0 || m == -1) {
                return null;
            }
            int decimal = (h | m);  // 在将两个数字转成byte类型
            result[i] = (byte) decimal;
        }
        return result;
    }

    /**
     * An odd-length string gets a 0 inserted before its last character, not at the front: "abc"
     * becomes "ab0c".
     */
    public static String StringTo16String(String str) {
        str = str.toLowerCase();
        if ((str.length() % 2) != 0) {
            StringBuilder sb = new StringBuilder(str);
            sb.insert(str.length() - 1, "0");
            str = sb.toString();
        }
        return str;
    }

    /**
     * Reads the first four bytes big-endian, masking each to 0-255 first: {0, 0, 1, 2} gives 258.
     * At least four bytes are needed, and any beyond are ignored.
     */
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Writes each character's code as at least two hex digits, so "AB" gives "4142"; codes above
     * 0xFF produce more than two digits.
     */
    public static String string16TransformAsciiTO16(String msg) {
        StringBuffer sb = new StringBuffer();
        char[] ch = msg.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            String temp = Integer.toHexString(ch[i]);
            if (temp.length() < 2) {
                temp = "0" + temp;
            }
            if (i != ch.length - 1) {
                sb.append(temp);
            } else {
                sb.append(temp);
            }
        }
        return sb.toString();
    }

    /**
     * Reads hex pairs as character codes, so "4142" gives "AB"; a trailing odd character is
     * ignored.
     */
    public static String ascii16TransformStringTO16(String data) {
        StringBuffer sb = new StringBuffer();
        String[] str = new String[data.length() / 2];
        for (int i = 0, j = 0; i < data.length() - 1; i = i + 2, j++) {
            str[j] = data.substring(i, i + 2);
        }

        int aa[] = new int[str.length];
        for (int i = 0; i < str.length; i++) {
            aa[i] = Integer.parseInt(str[i], 16);
        }
        for (int i = 0; i < aa.length; i++) {
            sb.append((char) aa[i]);
        }
        return sb.toString();
    }

    /**
     * 按指定小数位数格式化double数据。
     *
     * @param v     数值
     * @param scale 小数位数
     * @return String
     */
    public static String roundByScale(double v, int scale) {
        // Builds a DecimalFormat pattern with scale zeros after the point. Scale 2 gives "0.00",
        // so 3.14159 formats as "3.14"; DecimalFormat rounds half-even and uses the default
        // locale's decimal separator.
        if (scale < 0) {
            throw new IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero");
        }
        if (scale == 0) {
            DecimalFormat df = new DecimalFormat("0");
            return df.format(v);
        }
        String a = "0.";
        for (int i = 0; i < scale; i++) {
            a = a + "0";
        }
        DecimalFormat formater = new DecimalFormat(a);
        return formater.format(v);
    }

    /**
     * Prepends one zero per recursive call until the target length is reached, so ("7", 3) gives
     * "007"; a longer input throws IllegalArgumentException.
     */
    public static String strToHighZeroPadding(String str, int length) {
        int strLen = str.length();
        if (strLen > length) {
            throw new IllegalArgumentException("转换的格式必须小于规定的格式");
        } else if (strLen < length) {
            str = "0" + str;
            return strToHighZeroPadding(str, length);
        } else {
            return str;
        }
    }

    public static boolean checkBluetooth(BluetoothAdapter mBluetoothAdapter, Activity mActivity) {
        if (!mBluetoothAdapter.isEnabled()) {//蓝牙状态检测
            // Asks the user to enable Bluetooth; the answer arrives in the activity's
            // onActivityResult with request code 1. Returning false means Bluetooth is not enabled
            // yet.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(intent, 1);
            return false;
        }
        return true;
    }

    public static boolean nameInFilterArray(String devName, String[] filterNames) {
        // A null or empty name, or a null or empty list, returns false.
        if (!TextUtils.isEmpty(devName) && filterNames != null && filterNames.length != 0) {
            int filterCount = filterNames.length;
            for (int index = 0; index < filterCount; ++index) {
                String s = filterNames[index];
                if (s.toUpperCase().equals(devName.trim().toUpperCase())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 把int类型数据转换为byte数组
     *
     * @param ret int数据
     * @return 大端序的4字节数组
     */
    public static byte[] intToByteArray(int ret) {
        // Big-endian, the inverse of byteArrayToInt: 258 gives {0, 0, 1, 2}.
        byte[] bs = new byte[4];
        bs[0] = (byte) ((ret >> 24) & 0xFF);
        bs[1] = (byte) ((ret >> 16) & 0xFF);
        bs[2] = (byte) ((ret >> 8) & 0xFF);
        bs[3] = (byte) (ret & 0xFF);
        return bs;
    }
}
