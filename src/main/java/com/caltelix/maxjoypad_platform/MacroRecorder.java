/*
 * Records gamepad state snapshots as a list of timed packets. It saves that list as JSON in a
 * SharedPreferences store keyed by profile name, loads it back and replays it. Each recorded
 * packet's timestamp is the number of milliseconds since the first state of the recording, so
 * playMacro can queue every packet at once and use its timestamp as the delay. loadCurrentMacro
 * and updateMacroVersionFrom_1_0_5 replace the in-memory list, and persistCurrentMacro writes it.
 * overwriteMacro clears a non-empty list and resets the timing, so the next addGamepadState starts
 * a fresh recording at offset 0.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

public class MacroRecorder {
    /**
     * Wall-clock time in ms of the previous recorded state. 0 means nothing has been recorded
     * since construction or the last overwriteMacro.
     */
    private long lastTimeStamp;
    /**
     * Running total of elapsed ms since the first recorded state, which is the offset given to the
     * most recent packet.
     */
    private long currentIncrementTimeStamp;
    private ArrayList<TimedPacket> mCurrentMacroList;
    /**
     * First non-zero values seen at state indices 3 and 4, from recording or loading. Once
     * non-zero, they are not replaced.
     */
    private byte mFirstMoveX = 0, mFirstMoveY = 0;
    private SharedPreferences mSharedPrefMacro;
    private Context mContext;
    public static final String TAG = "MacroRecorder";

    public MacroRecorder(Context context, SharedPreferences sharedPrefMacro){
        lastTimeStamp = 0;
        currentIncrementTimeStamp = 0;

        mContext = context;
        mSharedPrefMacro = sharedPrefMacro;
    }

    /**
     * Appends state with its offset from the first recorded state. The array needs at least five
     * elements because indices 3 and 4 are read.
     */
    public void addGamepadState(byte[] state){
        if (mCurrentMacroList == null)
            mCurrentMacroList = new ArrayList<>();

        TimedPacket packet;
        long timeStamp = System.currentTimeMillis();

        if (mFirstMoveX == 0) {
            if (state[3] != 0)
                mFirstMoveX = state[3];
        }
        if (mFirstMoveY == 0) {
            if (state[4] != 0)
                mFirstMoveY = state[4];
        }

        // Example: states arriving at clock times 1000, 1030 and 1100 ms get timestamps 0, 30+0=30
        // and 70+30=100, and the running total ends at 100.
        if (lastTimeStamp == 0) {
            packet = new TimedPacket(state, 0);
            mCurrentMacroList.add(packet);
        } else {
            packet = new TimedPacket(state, ((timeStamp - lastTimeStamp) + currentIncrementTimeStamp));
            currentIncrementTimeStamp += (timeStamp - lastTimeStamp);
            mCurrentMacroList.add(packet);
        }
        lastTimeStamp = timeStamp;
    }

    /**
     * Replaces the in-memory list with the macro stored under profileName. A missing entry, or
     * JSON that has neither set of field names, returns early and keeps the current list.
     */
    public void loadCurrentMacro(String profileName) {
        Gson jsonMapper = new Gson();
        Type macroLoadTypeToken = new MacroLoadTypeToken().getType();
        String strMacro = mSharedPrefMacro.getString(profileName, null);

        if (strMacro == null)
            return;

        // Macros stored with the short field names "b" and "c" are renamed and saved again
        if (strMacro.contains("mGamepadState") && strMacro.contains("mTimeStamp")) {
            mCurrentMacroList = (ArrayList<TimedPacket>) jsonMapper.fromJson(strMacro, macroLoadTypeToken);
        } else if (strMacro.contains("\"b\":") && strMacro.contains("\"c\":")){
            mCurrentMacroList = (ArrayList<TimedPacket>) jsonMapper.fromJson(strMacro.replace("\"b\":", "\"mGamepadState\":")
                            .replace("\"c\":", "\"mTimeStamp\":"),
                    macroLoadTypeToken);
            // Saving right away stores the renamed fields, so the next load of this profile takes
            // the first branch.
            persistCurrentMacro(profileName);
        } else {
            return;
        }
        // If the JSON parses to null, the list stays null and the axis scan is skipped.
        if (mCurrentMacroList == null)
            return;
        // Scans the loaded packets for the first non-zero axis bytes. Values already set by an
        // earlier recording or load are kept.
        for (TimedPacket tp : mCurrentMacroList){
            if (mFirstMoveX == 0)
                if (tp.data[3] != 0)
                    mFirstMoveX = tp.data[3];

            if (mFirstMoveY == 0)
                if (tp.data[4] != 0)
                    mFirstMoveY = tp.data[4];
        }
    }

    public boolean hasMacro(){
        return (mCurrentMacroList != null) && (!mCurrentMacroList.isEmpty());
    }

    /**
     * Does nothing unless a non-empty list exists. The list object is cleared in place rather than
     * replaced.
     */
    public void overwriteMacro(){
        if (hasMacro()){
            lastTimeStamp = 0;
            currentIncrementTimeStamp = 0;
            mCurrentMacroList.clear();
        }
    }

    /**
     * Stores the list as JSON under profileName. commit() writes synchronously, and an IOException
     * is rethrown as JsonIOException.
     */
    public void persistCurrentMacro(String profileName){
        // The whole list is serialized into one string, which replaces any earlier value under the
        // same key.
        SharedPreferences.Editor editor = mSharedPrefMacro.edit();
        Gson jsonMapper = new Gson();
        Type macroPersistTypeToken = new MacroPersistTypeToken().getType();
        StringWriter writer = new StringWriter();

        try {
            jsonMapper.toJson(mCurrentMacroList, macroPersistTypeToken, jsonMapper.newJsonWriter(writer));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }

        editor.putString(profileName, writer.toString());
        editor.commit();
    }

    /**
     * gamepadState is the current state. Its indices 3 and 4 decide whether each axis of the
     * replayed packets is re-adjusted by JoystickPacketSender.
     */
    public void playMacro(DeviceConnection deviceConnection, byte[] gamepadState){
        // Each packet is sent after the delay recorded as its timestamp
        if (mCurrentMacroList == null)
            return;

        if (mCurrentMacroList.isEmpty())
            return;

        boolean reAdjustAxisX = false, reAdjustAxisY = false;

        // Only values strictly beyond ±64 count: 65 or -65 sets the flag, while 64 or -64 does
        // not.
        if (gamepadState[3] < -64 || gamepadState[3] > 64)
            reAdjustAxisX = true;

        if (gamepadState[4] < -64 || gamepadState[4] > 64)
            reAdjustAxisY = true;

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. All delays count from this call.
        Handler handler = new Handler();

        // Every packet is queued in this loop with its own timestamp as the delay, so the send
        // order follows the recorded offsets.
        for (TimedPacket packet : mCurrentMacroList) {
            Runnable sendPacket = new JoystickPacketSender(packet, reAdjustAxisX, reAdjustAxisY, deviceConnection);
            handler.postDelayed(sendPacket, packet.timestamp);
        }
    }

    /**
     * Parses the entry under profileName without the field renaming that loadCurrentMacro does,
     * then rewrites each packet's data in memory only; nothing is saved here. A missing entry
     * passes null to Gson, which returns null, so the method returns with the list null.
     */
    public void updateMacroVersionFrom_1_0_5(String profileName) {
        Gson jsonMapper = new Gson();
        Type macroUpdateTypeToken = new MacroUpdateTypeToken().getType();

        String strMacro = mSharedPrefMacro.getString(profileName, null);

        mCurrentMacroList = (ArrayList<TimedPacket>) jsonMapper.fromJson(strMacro, macroUpdateTypeToken);

        if (mCurrentMacroList == null)
            return;

        // convert old actions to new actions format: prefix each state with a leading 1
        byte[] oldData;
        byte[] newData;
        for (TimedPacket tp : mCurrentMacroList) {
            oldData = tp.data;
            // Example: data [5, 0, 7] becomes [1, 5, 0, 7].
            newData = new byte[oldData.length + 1];
            newData[0] = 1;
            System.arraycopy(oldData, 0, newData, 1, oldData.length);
            tp.data = newData;
        }
    }

}
