package com.obtaren;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Fonts, colours and images of the main window, its panels and charts. The art is missing, so
 * each image is a flat or blank placeholder of a fitting size, drawn in code. The images exist
 * from class load on, so classes that read them in static initialisers never see null.
 */
public final class XIVImages
{
	/**
	 * Created before the static block at the end of the field list runs, so getInstance never
	 * returns null.
	 */
	private static final XIVImages instance = new XIVImages();

	public static final Font topComboBoxFont = new Font(Font.DIALOG, Font.PLAIN, 12);
	public static final Font topUserAndCategoryFont = new Font(Font.DIALOG, Font.BOLD, 12);
	public static final Font topTableHeaderFont = new Font(Font.DIALOG, Font.BOLD, 11);
	public static final Font chartXfont = new Font(Font.DIALOG, Font.PLAIN, 10);
	public static final Font expandPanelTitleFont = new Font(Font.DIALOG, Font.BOLD, 12);
	public static final Font dialogFontMsgItalic = new Font(Font.DIALOG, Font.ITALIC, 11);
	public static final Font statisticsRadioFont = new Font(Font.DIALOG, Font.PLAIN, 11);

	public static final Color tableBGColor = Color.WHITE;
	public static final Color selectedBG = new Color(0xCADCF0);
	/** Row separator lines of the tables; index 0 is the line below each row. */
	public static final Color[] tableGrpBorder = { new Color(0xE6E8EB), new Color(0xC9CED4) };
	/** Bottom and right border line of a table header cell. */
	public static final Color tableHeaderBB = new Color(0xB4BAC2);
	public static final Color expandPanelTitleColor = new Color(0x333333);
	public static final Color resizeDialogStatusLineColor = new Color(0x666666);
	public static final Color chartGrid = new Color(0xD0D4D9);
	public static final Color chartSubTitle = new Color(0x555555);
	/**
	 * Alpha 0, so anything painted in this colour leaves the pixels unchanged.
	 */
	public static final Color transparentBG = new Color(0, 0, 0, 0);
	/** One colour per chart series, twelve distinct ones. */
	public static final Color[] chartLine = {
		new Color(0x1F77B4), new Color(0xD62728), new Color(0x2CA02C), new Color(0xFF7F0E),
		new Color(0x9467BD), new Color(0x8C564B), new Color(0xE377C2), new Color(0x7F7F7F),
		new Color(0xBCBD22), new Color(0x17BECF), new Color(0x000080), new Color(0x006400) };

	private static final Color panelBorder = new Color(0xC9CED4);
	private static final Color panelHeader = new Color(0xDDE2E8);

	/**
	 * Not final because build replaces every image on a reload; a caller that kept a reference
	 * keeps the old image.
	 */
	public static Image expandPanelExpand;
	public static Image expandPanelCollapse;
	public static Image expandPanelInnerTL, expandPanelInnerTM, expandPanelInnerTR;
	public static Image expandPanelInnerBL, expandPanelInnerBM, expandPanelInnerBR;
	public static Image expandPanelInnerLineL, expandPanelInnerLineR;
	public static Image expandPanelHeaderL, expandPanelHeaderM, expandPanelHeaderR;
	public static Image tableHeaderL, tableHeaderM, tableHeaderR;
	/** Pointer drawn above the chart's selected object radio button. */
	public static Image statisticsDialogTriangle;
	public static ImageIcon logoIcon;

	/**
	 * Static initialisers run in text order, so this block comes after every colour that build
	 * reads (expandPanelTitleColor, panelBorder, panelHeader). Moved above them, build would get
	 * null colours.
	 */
	static
	{
		build();
	}

	private XIVImages()
	{
	}

	public static XIVImages getInstance()
	{
		return instance;
	}

	/**
	 * Makes sure the images are there. They are drawn at class load; with reload they are drawn
	 * anew.
	 */
	public void load(boolean reload)
	{
		// Without reload nothing is drawn, since the static block has already built every image.
		if (reload)
		{
			build();
		}
	}

	/**
	 * Makes new image objects on every call rather than drawing into the old ones.
	 */
	private static void build()
	{
		// Both 9 wide and 6 high; the expand image points down, the collapse image points up.
		expandPanelExpand = XIVPreloadImages.triangle(9, 6, true, expandPanelTitleColor);
		expandPanelCollapse = XIVPreloadImages.triangle(9, 6, false, expandPanelTitleColor);
		// The panel frame is a one pixel line.
		expandPanelInnerTL = XIVPreloadImages.flat(1, 1, panelBorder);
		expandPanelInnerTM = XIVPreloadImages.flat(1, 1, panelBorder);
		expandPanelInnerTR = XIVPreloadImages.flat(1, 1, panelBorder);
		expandPanelInnerBL = XIVPreloadImages.flat(1, 1, panelBorder);
		expandPanelInnerBM = XIVPreloadImages.flat(1, 1, panelBorder);
		expandPanelInnerBR = XIVPreloadImages.flat(1, 1, panelBorder);
		expandPanelInnerLineL = XIVPreloadImages.flat(1, 1, panelBorder);
		expandPanelInnerLineR = XIVPreloadImages.flat(1, 1, panelBorder);
		// Panel headers are 17 high (ExpandPanel.HEADER_HEIGHT), table headers 21.
		expandPanelHeaderL = XIVPreloadImages.flat(4, 17, panelHeader);
		expandPanelHeaderM = XIVPreloadImages.flat(1, 17, panelHeader);
		expandPanelHeaderR = XIVPreloadImages.flat(4, 17, panelHeader);
		// Reading XIVPreloadImages.tableHeaderBG loads that class first if it is not loaded yet.
		tableHeaderL = XIVPreloadImages.flat(1, 21, XIVPreloadImages.tableHeaderBG);
		tableHeaderM = XIVPreloadImages.flat(1, 21, XIVPreloadImages.tableHeaderBG);
		tableHeaderR = XIVPreloadImages.flat(1, 21, XIVPreloadImages.tableHeaderBG);
		// 12 wide and 6 high, pointing up.
		statisticsDialogTriangle = XIVPreloadImages.triangle(12, 6, false, panelBorder);
		// A 120 by 30 flat block in the panel border colour.
		logoIcon = new ImageIcon(XIVPreloadImages.flat(120, 30, panelBorder));
	}
}
