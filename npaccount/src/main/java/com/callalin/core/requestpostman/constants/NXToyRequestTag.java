/*
 * Each constant's value goes into NXToyResult.requestTag. The values are distinct and grouped by
 * hundreds (1xx, 2xx, 3xx), so a listener can switch on the number.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Tells a listener which call a result answers.
 */
public enum NXToyRequestTag {
    GetPolicy(101),
    ValidatePolicy(102),
    GetPolicyList(103),
    PutFundsSettlementPolicy(104),
    ConnectGamePlatform(201),
    DisconnectGamePlatform(202),
    LogoutGamePlatform(203),
    GameServiceScreen(204),
    SetStepsAchievementImmediate(205),
    UnlockAchievementImmediate(206),
    IncrementAchievementImmediate(207),
    LoadAchievementData(208),
    SubmitScoreImmediate(209),
    LoadCurrentPlayerScore(210),
    ScreenCapture(211),
    GetPlayerStats(212),
    DataRestore(301);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
