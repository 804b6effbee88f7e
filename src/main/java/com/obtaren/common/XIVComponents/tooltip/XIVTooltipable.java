package com.obtaren.common.XIVComponents.tooltip;

/**
 * Marks a component whose createToolTip() and getToolTipLocation(MouseEvent) come from
 * XIVToolTip.
 */
public interface XIVTooltipable
{
}
