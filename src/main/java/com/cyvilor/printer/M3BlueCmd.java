package com.cyvilor.printer;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * ESC/POS 指令：58mm 小票（每行 32 个半角字符宽，一个中文占 2 个），文字按 GBK 编码。
 * Every method returns the bytes of one command; ESCPrintManager concatenates them into a ticket.
 * Nothing here adds a line feed on its own: callers end a line with "\n" or printLine.
 */
public class M3BlueCmd
{
    private static final Charset GBK = Charset.forName("GBK");

    /**
     * 一行的宽度（半角字符数）
     */
    private static final int LINE_WIDTH = 32;
    /**
     * 三列时，中列居中于第 16-23 列，右列右对齐到第 32 列，左列在中列之前
     */
    private static final int LEFT_WIDTH = 16;
    private static final int MIDDLE_WIDTH = 8;

    /**
     * 初始化打印机 ESC @
     */
    public static byte[] initPrinter()
    {
        return new byte[]{0x1B, 0x40};
    }

    /**
     * 对齐 ESC a n：0 左，1 居中，2 右
     */
    public static byte[] setAlign(int align)
    {
        return new byte[]{0x1B, 0x61, (byte) align};
    }

    /**
     * 字体大小 GS ! n：0 正常，1 倍高（宽度不变，一行仍是 32 个半角字符）
     */
    public static byte[] setTextSize(int size)
    {
        return new byte[]{0x1D, 0x21, (byte) size};
    }

    /**
     * 打印文字（GBK）
     */
    public static byte[] printText(String text)
    {
        return String.valueOf(text).getBytes(GBK);
    }

    /**
     * 走纸 n 行
     */
    public static byte[] printLine(int lineNum)
    {
        byte[] bytes = new byte[Math.max(lineNum, 0)];
        Arrays.fill(bytes, (byte) 0x0A);
        return bytes;
    }

    /**
     * 两列：左边靠左，右边靠右，中间补空格（至少一个）
     */
    public static byte[] printTwoData(String leftText, String rightText)
    {
        StringBuilder sb = new StringBuilder(String.valueOf(leftText));
        appendSpaces(sb, LINE_WIDTH - width(leftText) - width(rightText));
        sb.append(rightText);
        return printText(sb.toString());
    }

    /**
     * 三列：左列靠左，中列居中，右列靠右。左列碰到中列时单独占一行，其余两列在下一行对齐。
     */
    public static byte[] printThreeData(String leftText, String middleText, String rightText)
    {
        StringBuilder sb = new StringBuilder(String.valueOf(leftText));
        int col = width(leftText);
        int middleStart = LEFT_WIDTH + (MIDDLE_WIDTH - width(middleText)) / 2;
        if (col >= middleStart)
        {
            sb.append("\n");
            col = 0;
        }
        col += appendSpaces(sb, middleStart - col);
        sb.append(middleText);
        col += width(middleText);
        appendSpaces(sb, LINE_WIDTH - width(rightText) - col);
        sb.append(rightText);
        return printText(sb.toString());
    }

    /**
     * 打印宽度：GBK 字节数（中文 2，半角 1），只算第一行，不算换行符
     */
    private static int width(String text)
    {
        String s = String.valueOf(text);
        int end = s.indexOf('\n');
        return (end < 0 ? s : s.substring(0, end)).getBytes(GBK).length;
    }

    private static int appendSpaces(StringBuilder sb, int count)
    {
        int n = Math.max(count, 1);
        for (int i = 0; i < n; i++)
        {
            sb.append(' ');
        }
        return n;
    }
}
