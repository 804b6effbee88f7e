/*
 * Collapsible Swing panel: a header strip with a title and an arrow icon sits above a container
 * that holds the wrapped data panel. Clicking the header collapses or expands it, either at once
 * (close/open) or through a Swing Timer that resizes and fades an AnimatingSheet holding the
 * content. Each frame's sheet height sets the divider location of bottomSP, and both split panes
 * are told the expanded state. An attached ExpandPanelsManager registers the panel to get its
 * index and is told of state, resize weight and splitter moves on each change. setSPs must come
 * before setExpandPanelsManager, because registration hands the current split panes to the
 * manager.
 */
package com.obtaren.top;

import com.obtaren.XIVImages;
import com.obtaren.XIVPreloadImages;
import com.obtaren.common.util.effects.EffectsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ExpandPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;
    
    /**
     * Header height plus the caller's gap plus 5 pixels; a gap of 3 gives 17+3+5=25, and then
     * MIN_EXPAND_PANEL_HEIGHT is 26.
     */
    public final int TITLE_HEIGHT;
    public static final int HEADER_HEIGHT = 17;
    public static final int FOOTER_HEIGHT = 2;
    public static final int SPACE_AFTER_EXPAND_PANEL = 1;
    
    private final int MIN_EXPAND_PANEL_HEIGHT;
    /**
     * The first panel has no gap above its header, so its collapsed minimum is 17+1=18 pixels.
     */
    private final int MIN_FIRST_EXPAND_PANEL_HEIGHT = HEADER_HEIGHT + SPACE_AFTER_EXPAND_PANEL;
    private final int MIN_EXPAND_PANEL_WIDTH = 50;
    public static final int INCOMING = 1;
    public static final int OUTGOING = -1;
    /**
     * Duration in milliseconds and timer delay are static, so all panels share them; collapseFast
     * switches to the fast pair and stopAnimation restores the normal pair after each run.
     */
    public static final float ANIMATION_FAST_DURATION = 10;
    public static final float ANIMATION_NORMAL_DURATION = 300;
    private static float animationDuration = ANIMATION_NORMAL_DURATION;
    public static final int ANIMATION_FAST_SLEEP = 2;
    public static final int ANIMATION_NORMAL_SLEEP = 5;
    private static int animationSleep = ANIMATION_NORMAL_SLEEP;
    
    /** константа для указания зазора (в пикселах) вокруг элементов ExpandPanel (элементом является panel) */
    public static final int INTERIOR_GAP_SIZE = 2;    
    /**
     * Index 0 and index 1 are picked in the header's paintComponent from the expand state and
     * isExpandIsDown.
     */
    public static Image[] expandCollapseImages = new Image[] { XIVImages.expandPanelExpand, XIVImages.expandPanelCollapse };
    
    private boolean collapseDisabled = false;
    
    /**
     * INCOMING marks the panel as expanded or expanding, and OUTGOING marks it as collapsed or
     * collapsing.
     */
    private int animationDirection;
    private JPanel fixedUpperPanel;
    private JPanel dataPanel;
    private JPanel animatedPanel;
    private AnimatingSheet animatingSheet;
    private JPanel animationContainer;
    private int expandPanelWidth;
    private Timer animationTimer;
    private boolean animating;
    private boolean heightWasSet;  // true для того, чтобы вызвать setDividerLocation с последующим repaint'ом bsp после того, как Timer отработал
    private long animationStart;
    private String title;
    
    private ExpandSplitPane bottomSP;
    private ExpandSplitPane topSP;
    
    private ExpandPanelsManager myManager = null;
    private int myIndex = -1;
    
    /**
     * <code>true</code> если эта <code>ExpandPanel</code> первая в менеджере (индекс 0), 
     * т.е. находится вверху.
     */
    private boolean isFirstPanel = false;
    
    /** флаг, указывающий, используется ли анимация при сворачивании и разворачивании ExpandPanel */
    private boolean useAnimation = true;

    
    /** Необходимо для установки нового направления стрелочки */
    private boolean isExpandIsDown = true;
    
    
    /**
     * Only stored and returned here; callers set and read it.
     */
    private float myHeightPercentOfTotalHeight = 0;
    
    
    /*
     * Размеры панельки с данными (получаются из getMinimumSize() данной панели)
     */
    private int dataPanelMinHeight = 0;
    /**
     * Both minimums are taken once in the constructor, so later size changes of the wrapped panel
     * are not reflected.
     */
    private int dataPanelMinWidth = 0;
    
    
    /**
     * The bottom split pane's divider is set to FOOTER_HEIGHT pixels and serves as this panel's
     * footer.
     */
    public void setSPs(ExpandSplitPane bottomSP, ExpandSplitPane topSP){
    	this.bottomSP = bottomSP;
    	this.topSP = topSP;
    	if (this.bottomSP != null) 
            this.bottomSP.setDividerSize(FOOTER_HEIGHT);
    }

    

    /**
     * The parameter dataPanel shadows the field until the field is assigned below; the parameter
     * is wrapped in a framed panel that becomes the field.
     */
    public ExpandPanel(JPanel dataPanel, String title, int spaceBetweenExpandPanels, boolean withoutAnimation, boolean isExpandIsDownImage) {
        this.useAnimation = !withoutAnimation;
        isExpandIsDown = isExpandIsDownImage;
        TITLE_HEIGHT = HEADER_HEIGHT + spaceBetweenExpandPanels + 5;
        MIN_EXPAND_PANEL_HEIGHT = TITLE_HEIGHT + SPACE_AFTER_EXPAND_PANEL;
        this.title = title;
        
        dataPanelMinHeight = dataPanel.getMinimumSize().height;
        dataPanelMinWidth = dataPanel.getMinimumSize().width;
        
        
        setOpaque(false);
        this.dataPanel = new JPanel(new BorderLayout()) {
            private static final long serialVersionUID = 12L;
            
            // The frame images are drawn after super.paint, so they lie on top of the children's
            // edges; the bottom corner sizes are measured from the top-left image.
            public void paint(Graphics g) {
                super.paint(g);
                
                int topCornerWidth = XIVImages.expandPanelInnerTL.getWidth(this);
                int topCornerHeight = XIVImages.expandPanelInnerTL.getHeight(this);
                g.drawImage(XIVImages.expandPanelInnerTL, 0, 0, this); // top-left corner
                g.drawImage(XIVImages.expandPanelInnerTM, topCornerWidth, 0, getWidth() - topCornerWidth * 2, topCornerHeight, this); // top-center corner
                g.drawImage(XIVImages.expandPanelInnerTR, getWidth() - topCornerWidth, 0, this); // top-right corner
                
                int bottomCornerWidth = XIVImages.expandPanelInnerTL.getWidth(this);
                int bottomCornerHeight = XIVImages.expandPanelInnerTL.getHeight(this);
                g.drawImage(XIVImages.expandPanelInnerBL, 0, getHeight() - bottomCornerHeight, this); // bottom-left corner
                g.drawImage(XIVImages.expandPanelInnerBM, bottomCornerWidth, getHeight() - bottomCornerHeight, getWidth() - bottomCornerWidth * 2, bottomCornerHeight, this); // bottom-center corner
                g.drawImage(XIVImages.expandPanelInnerBR, getWidth() - bottomCornerWidth, getHeight() - bottomCornerHeight, this); // bottom-right corner
                
                int leftLineWidth = XIVImages.expandPanelInnerLineL.getWidth(this);
                g.drawImage(XIVImages.expandPanelInnerLineL, 0, topCornerHeight, leftLineWidth, getHeight() - (topCornerHeight + bottomCornerHeight), this); // line left
                
                int rightLineWidth = XIVImages.expandPanelInnerLineR.getWidth(this);
                g.drawImage(XIVImages.expandPanelInnerLineR, getWidth() - rightLineWidth, topCornerHeight, rightLineWidth, getHeight() - (topCornerHeight + bottomCornerHeight), this); // line right
            }
        };
        this.dataPanel.setOpaque(false);
        
        
        
        // Four transparent strips of INTERIOR_GAP_SIZE preferred width or height keep the wrapped
        // panel off the drawn frame.
        JPanel eastP = new JPanel();
        eastP.setOpaque(false);
        eastP.setPreferredSize(new Dimension(INTERIOR_GAP_SIZE, 1));
        this.dataPanel.add(eastP, BorderLayout.EAST);

        JPanel westP = new JPanel();
        westP.setOpaque(false);
        westP.setPreferredSize(new Dimension(INTERIOR_GAP_SIZE, 1));
        this.dataPanel.add(westP, BorderLayout.WEST);

        JPanel southP = new JPanel();
        southP.setOpaque(false);
        southP.setPreferredSize(new Dimension(1, INTERIOR_GAP_SIZE));
        this.dataPanel.add(southP, BorderLayout.SOUTH);

        JPanel northP = new JPanel();
        northP.setOpaque(false);
        northP.setPreferredSize(new Dimension(1, INTERIOR_GAP_SIZE));
        this.dataPanel.add(northP, BorderLayout.NORTH);
        
        
        this.dataPanel.add(dataPanel, BorderLayout.CENTER);
        
        
        
        // The wrapper's preferred width becomes the width of the header and of the animated panel.
        expandPanelWidth = this.dataPanel.getPreferredSize().width;
        setLayout(new BorderLayout());
        
        this.fixedUpperPanel = new JPanel() {
			private static final long serialVersionUID = 12L;
			
			protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                int headerLeftWidth = XIVImages.expandPanelHeaderL.getWidth(this);
                int headerRightWidth = XIVImages.expandPanelHeaderR.getWidth(this);
                // Header images fill only the bottom HEADER_HEIGHT pixels; any extra title height
                // above them stays transparent as the gap between panels.
                g.drawImage(XIVImages.expandPanelHeaderL, 0, (getHeight() - HEADER_HEIGHT), null);
                g.drawImage(XIVImages.expandPanelHeaderM, headerLeftWidth, getHeight() - HEADER_HEIGHT, getWidth() - (headerLeftWidth + headerRightWidth), HEADER_HEIGHT , null);
                g.drawImage(XIVImages.expandPanelHeaderR, getWidth() - headerRightWidth, (getHeight() - HEADER_HEIGHT), null);
                if (collapseDisabled) {
                    return;
                }

				// With isExpandIsDown true, an expanded panel (INCOMING=1) shows image 0; with
				// false, directionToCheck is -1, so an expanded panel shows image 1.
				int directionToCheck = isExpandIsDown ? 1 : -1; 
				int imageIndex = (animationDirection == directionToCheck) ? 0 : 1;
				Image expandImage = expandCollapseImages[imageIndex];
				int expandIconWidth = expandImage.getWidth(this);
				g.drawImage(expandImage, getWidth() - expandIconWidth - 8, (getHeight() - HEADER_HEIGHT) + 4, null);
			}
		};
		
		
        
        this.fixedUpperPanel.setOpaque(false);
        MouseAdapter titleClick = new MouseAdapter() {
    		public void mousePressed(MouseEvent e) {
	            // Clicks during a running animation are ignored, so the timer and direction cannot
	            // change in the middle of a run.
	            if (animating || collapseDisabled) {
					return;
				}
	            
	            // Only clicks on the header strip count; with TITLE_HEIGHT 25, presses with y
	            // below 8 fall in the gap and are ignored.
	            if (e.getY() < fixedUpperPanel.getHeight() - HEADER_HEIGHT) {
					return;
				}
	
				if (animationDirection == INCOMING) {
	            	if (useAnimation) {
						collapse();
					} else {
						close();
					}
	            } else {
	            	if (useAnimation) {
						expand();
					} else {
						open();
					}
	            }
	        }
        };
        
        this.fixedUpperPanel.addMouseListener(titleClick);

        // The label has no text of its own; the title is drawn by hand 10 pixels from the left,
        // with its baseline 5 pixels above the bottom.
        JLabel ttl = new JLabel() {
        	private static final long serialVersionUID = 12L;
        	
            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setRenderingHints(XIVPreloadImages.aAliasT);
                super.paintComponent(g2d);
                g.setFont(XIVImages.expandPanelTitleFont);
                g.setColor(XIVImages.expandPanelTitleColor);
                g.drawString(title, 10, getHeight() - 5);
            }
        };
        
        // The label fills the header's center, so it needs the same click listener or clicks on
        // the title would be lost.
        ttl.addMouseListener(titleClick);
        
        this.fixedUpperPanel.setLayout(new BorderLayout());
        this.fixedUpperPanel.add(ttl, BorderLayout.CENTER);
        Dimension fixedPanelSize = new Dimension(expandPanelWidth, TITLE_HEIGHT);
        this.fixedUpperPanel.setSize(fixedPanelSize);
        this.fixedUpperPanel.setPreferredSize(fixedPanelSize);
        
        add(this.fixedUpperPanel, BorderLayout.NORTH);
        
        animatingSheet = new AnimatingSheet();
        animatingSheet.setOpaque(false);
        
        animatedPanel = new JPanel();
        animatedPanel.setName(title);
        animatedPanel.setOpaque(false);
        animatedPanel.setLayout(new BorderLayout());
        animatedPanel.add(this.dataPanel, BorderLayout.CENTER);
        animatedPanel.setSize(expandPanelWidth, dataPanel.getHeight());
        animatedPanel.setPreferredSize(new Dimension(expandPanelWidth, dataPanel.getHeight()));
        
        this.animationContainer = new JPanel();
        this.animationContainer.setOpaque(false);
        BorderLayout bl = new BorderLayout();
        bl.setVgap(0);
        this.animationContainer.setLayout(bl);
        
        add(this.animationContainer, BorderLayout.CENTER);
        // The panel starts expanded, with animatedPanel placed in the container.
        animationDirection = INCOMING;
        finishShowingSheet();
        
        // Uses the raw parameter's minimum size, not the wrapper's, and replaces the minimum that
        // finishShowingSheet set just above.
        setMinimumSize(new Dimension(Math.max(MIN_EXPAND_PANEL_WIDTH, dataPanel.getMinimumSize().width), dataPanel.getMinimumSize().height + MIN_EXPAND_PANEL_HEIGHT));
    }
    
    

    /**
     * Swaps the real content for the sheet, which takes animatedPanel as its only child;
     * actionPerformed then drives the frames. The Timer is created once and reused, so
     * animationSleep takes effect only at that first creation.
     */
    public void startAnimation() {
        this.fixedUpperPanel.repaint();
        this.animationContainer.repaint();
        this.animatingSheet.setSource(this.animatedPanel);
        this.animationContainer.removeAll();
        this.animationContainer.add(this.animatingSheet);
        animationStart = System.currentTimeMillis();
        if (this.animationTimer == null) {
            this.animationTimer = new Timer(animationSleep, this);
        }
        animating = true;
        heightWasSet = false;
        this.animationTimer.start();
        
        // последняя ExpandPanel сворачивается сразу, без анимации
        if(myManager!=null){
        	// stopAnimation runs before the timer's first tick, so the collapsed state is reported
        	// to the manager at once.
        	if(myManager.isLastPanel(myIndex) && animationDirection==OUTGOING){
        		stopAnimation();
        	}
        }
    }

    /**
     * Reports the final state to the manager, asks it to adjust the splitter after a collapse, and
     * restores normal timing so a fast collapse affects one run only.
     */
    private void stopAnimation() {
        this.animationTimer.stop();
        animating = false;
        heightWasSet = false;
        
        if(myManager!=null){
        	myManager.setExpandPanelState(myIndex, animationDirection==INCOMING);
        	if(animationDirection==OUTGOING){
        		myManager.animateSplitterAfterCollapseAnimation(myIndex);
        	}
        	myManager.updateResizeWeight(myIndex);
        }
        
        animationDuration = ANIMATION_NORMAL_DURATION; 
        animationSleep = ANIMATION_NORMAL_SLEEP;
    }

    public void collapse() {
        animationDirection = OUTGOING;
        // The minimum shrinks to the header alone so the split pane can move its divider up to it.
        setMinimumSize(new Dimension(1, (isFirstPanel?HEADER_HEIGHT:TITLE_HEIGHT)+SPACE_AFTER_EXPAND_PANEL));
        
        if(bottomSP!=null){
        	bottomSP.repaint();
        	bottomSP.setTopPanelExpanded(false);
        }
        
        if(topSP!=null){
        	topSP.repaint();
        	topSP.setBottomPanelExpanded(false);
        }
        
        startAnimation();
    }

    public void collapseFast() {
        animationDuration = ANIMATION_FAST_DURATION; 
        animationSleep = ANIMATION_FAST_SLEEP;
        collapse();
    }
    

    
    
    /**
     * Instant counterpart of collapse: it sets the same minimum and flags, informs the manager,
     * then places the divider directly under the header and removes the content.
     */
    public void close() {
        animationDirection = OUTGOING;
        
        setMinimumSize(new Dimension(1, (isFirstPanel?HEADER_HEIGHT:TITLE_HEIGHT)+SPACE_AFTER_EXPAND_PANEL));
        
        if(bottomSP!=null){
        	bottomSP.repaint();
        	bottomSP.setTopPanelExpanded(false);
        }
        
        if(topSP!=null){
        	topSP.repaint();
        	topSP.setBottomPanelExpanded(false);
        }
        
        if(myManager!=null){
        	myManager.setExpandPanelState(myIndex, false);
        	myManager.updateResizeWeight(myIndex);
        }
        
        if(bottomSP!=null){
        	// Divider at header height plus 1, for example 25+1=26, leaves only the header
        	// visible.
        	bottomSP.setDividerLocation((isFirstPanel?HEADER_HEIGHT:TITLE_HEIGHT)+SPACE_AFTER_EXPAND_PANEL);
        	bottomSP.repaint();
        }
        
        this.animationContainer.removeAll();
        this.fixedUpperPanel.repaint();
        
        if(myManager!=null){
        	myManager.updateCollapsedPanelsLocations();
        }
    }
    
    
    /**
     * Разворачивает данный ExpandPanel без анимации.
     */
    public void open() {
    	animationDirection = INCOMING;
    	
    	if(myManager!=null){
    		myManager.updateResizeWeight(myIndex);
    		// The manager reports how much room this panel can get; the three branches below fit
    		// the animated panel into that room before the content is shown again.
    		int maxHeight = myManager.calcMyMaxPossibleHeightAfterExpand(myIndex);
    		
    		// Room smaller than the current height: take the room if it meets the minimum;
    		// otherwise take the minimum and ask the manager to move the splitter by the
    		// shortfall, for example minimum 120 and room 80 give 40.
    		if(maxHeight < animatedPanel.getHeight()){
    			if(maxHeight > 0 && maxHeight >= getAnimatedPanelMinHeight()){
        			setAnimatedPanelSize(maxHeight);
    			}
    			// меняем размер анимируемой панельки
    			else if(maxHeight > 0 && !myManager.isLastPanel(myIndex)){
    				setAnimatedPanelSize(getAnimatedPanelMinHeight());
    				myManager.animateSplitterBeforeExpandAnimation(myIndex,getAnimatedPanelMinHeight()-maxHeight, false, false);
    			}
    			else if( myManager.isLastPanel(myIndex)){
    				myManager.animateSplitterBeforeExpandAnimation(myIndex, 0, true, false);
    				setAnimatedPanelSize(getAnimatedPanelMinHeight());
    			}
    		}
    		
    		// The two-argument call is made in every case, after any size adjustment above.
    		myManager.animateSplitterBeforeExpandAnimation(myIndex, false);
    	}
    	
    	if(myManager!=null){
    		myManager.setExpandPanelState(myIndex, true);
    		myManager.updateResizeWeight(myIndex);
    	}
    	
        finishShowingSheet();
        fixedUpperPanel.repaint();
        
        if(myManager!=null){
            myManager.updateCollapsedPanelsLocations();
        }
    }
    
    
    /**
     * Разворачивает данный ExpandPanel с анимацией.
     */
    public void expand() {
    	// Same sizing steps as open, but the final manager call asks for animation and
    	// startAnimation then grows the sheet.
    	animationDirection = INCOMING;
    	
    	if(myManager!=null){
    		myManager.updateResizeWeight(myIndex);
    		int maxHeight = myManager.calcMyMaxPossibleHeightAfterExpand(myIndex);
    		
    		if(maxHeight < animatedPanel.getHeight()){
    			if(maxHeight > 0 && maxHeight >= getAnimatedPanelMinHeight()){
        			setAnimatedPanelSize(maxHeight);
    			}
    			// меняем размер анимируемой панельки
    			else if(maxHeight > 0 && !myManager.isLastPanel(myIndex)){
    				setAnimatedPanelSize(getAnimatedPanelMinHeight());
    				myManager.animateSplitterBeforeExpandAnimation(myIndex,getAnimatedPanelMinHeight()-maxHeight, false, true);
    			}
    			else if( myManager.isLastPanel(myIndex)){
    				// For the last panel, the sheet is made fully transparent and repainted before
    				// the manager moves the splitter.
    				animatingSheet.setAlpha(0);
    				animatingSheet.repaint();
    				myManager.animateSplitterBeforeExpandAnimation(myIndex, 0, true, true);
    				setAnimatedPanelSize(getAnimatedPanelMinHeight());
    			}
    		}
    		
    		myManager.animateSplitterBeforeExpandAnimation(myIndex, true);
    	}
    	
        startAnimation();
    }
    
    
    public void setAlpha(float alpha) {
        if (animatingSheet != null) {
            this.animatingSheet.setAlpha(alpha);
        }
    }

    public float getAlpha() {
        if (animatingSheet != null) {
            return this.animatingSheet.getAlpha();
        }
        // Without a sheet, full opacity 1 is returned.
        return 1;
    }

    
    
    
    /**
     * Each tick computes progress as elapsed time over duration, clamped to 1; at 150 ms of 300
     * the progress is 0.5, so a 200-pixel panel shows 100 pixels at alpha 0.5 in either direction.
     */
    public void actionPerformed(ActionEvent e) {
        if (animating) {
            long curTime = System.currentTimeMillis();
            float animationPercent = (curTime - animationStart) / animationDuration;

            animationPercent = Math.min(1.0f, animationPercent);
            
            int animatingHeight = 0;
            
            float alpha = (animationDirection == INCOMING) ? animationPercent : 1 - animationPercent;
            
            animatingSheet.setAlpha(alpha);

            if (animationDirection == INCOMING) {
                animatingHeight = (int)(animationPercent * animatedPanel.getHeight());
                
                animatingSheet.updateHeight(animatingHeight, animatedPanel.getHeight());
            } else { // if animationDirection is OUTGOING
                animatingHeight = (int)((1 - animationPercent) * animatedPanel.getHeight());
                
	            animatingSheet.updateHeight(animatingHeight, animatedPanel.getHeight());
            }
            
            // Set after updateHeight, so the first tick of a run leaves the divider alone, because
            // startAnimation reset this flag.
            heightWasSet = true;
            animatingSheet.repaint();

            // On the final tick, an expand restores the real content; a collapse puts the divider
            // under the header and empties the container.
            if (animationPercent >= 1.0f) {
                stopAnimation();
                if (animationDirection == INCOMING) {
                    finishShowingSheet();
                } else { // else if animationDirection is OUTGOING
                    if(bottomSP!=null){
                    	bottomSP.setDividerLocation((isFirstPanel?HEADER_HEIGHT:TITLE_HEIGHT)+SPACE_AFTER_EXPAND_PANEL);
	                    bottomSP.repaint();
                    }
                    
                    this.animationContainer.removeAll();
                }
            }
            this.fixedUpperPanel.repaint();
        }
    }

    /**
     * Puts animatedPanel back into the container, resets the minimum size from the wrapper plus
     * the header, and tells both split panes and the manager.
     */
    private void finishShowingSheet() {
        animationContainer.removeAll();
        animationContainer.add(animatedPanel);
        animationContainer.setVisible(true);
        animationContainer.revalidate();
        animationContainer.repaint();
        
        Dimension minimumSize = new Dimension(Math.max(MIN_EXPAND_PANEL_WIDTH, dataPanel.getMinimumSize().width), dataPanel.getMinimumSize().height + (isFirstPanel?MIN_FIRST_EXPAND_PANEL_HEIGHT:MIN_EXPAND_PANEL_HEIGHT));
        
        setMinimumSize(minimumSize);
        
        // If the panel is shorter than its new minimum, topSP's divider moves up by the shortfall;
        // with minimum 150 and height 130 it moves 20 pixels.
        if ((getHeight() < minimumSize.height) && topSP!=null) {
            topSP.setDividerLocation(topSP.getDividerLocation() - (minimumSize.height - getHeight()));
        }
        
        
		if(bottomSP!=null){
			// bottomSP is repainted only when its bottom side is marked expanded; it is then
			// marked as having an expanded top side.
			if(bottomSP.getBottomPanelExpanded()){
				bottomSP.repaint();
			}
			bottomSP.setTopPanelExpanded(true);
		}
		
		if(topSP!=null){
			topSP.repaint();
			topSP.setBottomPanelExpanded(true);
		}
		
		if(myManager!=null){
            myManager.updateCollapsedPanelsLocations();
        }
    }

    /**
     * Null layout, and the preferred, minimum and maximum sizes all return the same Dimension, so
     * the height set in updateHeight is what the BorderLayout container sees.
     */
    class AnimatingSheet extends EffectsPanel {
        private static final long serialVersionUID = 1L;
        Dimension animatingSize = new Dimension(0, 1);
        JComponent source;
        BufferedImage offscreenImage;

        public AnimatingSheet() {
            setLayout(null);
        }

        public void setSource(JComponent source) {
            this.source = source;
            removeAll();
            add(source);
            revalidate();
            repaint();
            // The sheet's width is copied from the source's current width, so the source should be
            // laid out before the call.
            animatingSize.width = source.getWidth();
        }

        public void updateHeight(int height, int fullHeight) {
            animatingSize.height = height;
            setSize(animatingSize);
            // At zero height, at the end of a collapse, the size is still applied but the divider
            // is left for actionPerformed to place.
            if (animatingSize.height <= 0) {
                return;
            }
            
            if (bottomSP != null && heightWasSet) {
                // Divider = sheet height + header + 1; a 100-pixel sheet under a 25-pixel title
                // puts it at 126.
                bottomSP.setDividerLocation(animatingSize.height + (isFirstPanel?HEADER_HEIGHT:TITLE_HEIGHT) + SPACE_AFTER_EXPAND_PANEL);
                bottomSP.repaint();
            }
        }

        public Dimension getPreferredSize() {
            return animatingSize;
        }

        public Dimension getMinimumSize() {
            return animatingSize;
        }

        public Dimension getMaximumSize() {
            return animatingSize;
        }
    }
    
    /**
     * When disabled, the header skips drawing the arrow and the click listener ignores presses.
     */
    public void setCollapseEnabled(boolean enabled){
    	this.collapseDisabled = !enabled;
    	this.fixedUpperPanel.repaint();
    }
    
    
    /**
     * Registration returns the index; index 0 marks the first panel, whose header shrinks to
     * HEADER_HEIGHT with no gap above it and whose minimum heights use
     * MIN_FIRST_EXPAND_PANEL_HEIGHT.
     */
    public void setExpandPanelsManager(ExpandPanelsManager epm){
    	this.myManager = epm;
    	if(myManager!=null){
    		myIndex = myManager.addPanel(this, bottomSP, topSP);
    		if(myIndex==0){
    			Dimension fixedPanelSize = new Dimension(expandPanelWidth, HEADER_HEIGHT);
    	        fixedUpperPanel.setSize(fixedPanelSize);
    	        fixedUpperPanel.setPreferredSize(fixedPanelSize);
    			this.isFirstPanel = true;
    		}
    	}
    }
    
    
    public int getAnimatedPanelHeight(){
    	return animatedPanel.getHeight();
    }
    
    
    /**
     * Measured from the framed wrapper, so the edge strips count toward this minimum.
     */
    public int getAnimatedPanelMinHeight(){
    	return dataPanel.getMinimumSize().height;
    }
    
    public void setHeightPercent(float newValue){
    	myHeightPercentOfTotalHeight = newValue;
    }
    
    public float getHeightPercent(){
    	return myHeightPercentOfTotalHeight;
    }
    
    
    /**
     * Width follows the container's current width; both the actual and preferred size are set so
     * the next layout keeps the new height.
     */
    public void setAnimatedPanelSize(int height){
    	Dimension newSize = new Dimension(animationContainer.getWidth(), height);
    	animatedPanel.setSize(newSize);
    	animatedPanel.setPreferredSize(newSize);
    }
    
    
    public int getIndex(){
    	return myIndex;
    }
    
    
    /**
     * Получение параметров панельки с данными
     */
    public int getDataPanelMinHeight(){
    	// Returns the value taken from the wrapped panel in the constructor.
    	return this.dataPanelMinHeight;
    }
    
    public int getDataPanelMinWidth(){
    	return this.dataPanelMinWidth;
    }
    
    
}
