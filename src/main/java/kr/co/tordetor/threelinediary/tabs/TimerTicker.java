/*
 * tick carries no data, so implementers read whatever state they need themselves.
 */
package kr.co.tordetor.threelinediary.tabs;

/**
 * Fragments of the main tabs that get MainActivity's timer ticks.
 */
public interface TimerTicker {
    void tick();
}
