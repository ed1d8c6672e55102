/*
 * Builds and runs the main window of an audio link. InitDialog assembles the title, menu, control
 * buttons, level meters, billboard and toolbar, and lays them out in fixed rows. It then starts a
 * billboard timer and a MainEngine that plays from and records to URLs read from parameters. The
 * window passes itself to the engine as both player and recorder listener, so level and stop
 * callbacks update the two meters. The Mute toggle drives muting through stateChanged, while
 * Disconnect, the first toolbar button and File > Close all lead to CmClose. The engine stays null
 * until InitDialog has run.
 */
package main;

import gui.LAboutBox;
import gui.LDBDisplay;
import gui.LMainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import snd.LDBMC;
import snd.LSoundPlayerNotify;
import snd.LSoundRecorderNotify;
import snd.LSoundTime;

public class Main extends LMainWindow
		        implements MouseListener, LSoundPlayerNotify, LSoundRecorderNotify, ChangeListener
{
    /**
     * The timer shows these in order, one per tick, and wraps to the first after the last.
     */
    private final static String BILLBOARD[] = {
		    "Conduit v 0.01 (c) Acme Audio",
		    "Download more software at www.acmeaudio.example",
		    "Click to go to Acme Audio website"
    };

	private int		RecordMode;
	/**
	 * Child controls in the order of the POS_ constants, built in InitDialog and handed to
	 * CreateControls.
	 */
	private JComponent[]	Components;
   	/**
   	 * Both meters are created in the constructor and placed into panels in InitDialog; recorder
   	 * levels go to dbRecordLevel and player levels to dbPlayLevel.
   	 */
   	private LDBDisplay      dbRecordLevel;
   	private LDBDisplay      dbPlayLevel;
	/**
	 * Set only in InitDialog; DestroyDialog, stop, CmStart, CmStop and stateChanged all call it,
	 * so they need InitDialog to have run first.
	 */
	private MainEngine	engine;
	/**
	 * Drives the billboard; EvTimer changes its delay from inside the tick handler.
	 */
	private Timer		timer;

    /**
     * Describes accepted parameters as triples of name, type and description.
     */
    public String[][] getParameterInfo ()
    {
        String[][] parameterInfo = {
            {
                "FILE_URL", "url", "the url of the file to download"
            },

            {
                "BUTTON_TEXT", "string enumeration", "button1, button2"
            },

            {
                "BUTTON_URL", "url enumeration", "url1, url2"
            },
        };

        return parameterInfo;
    }

	/**
	 * Starts false to match the Mute toggle's unselected initial state; only stateChanged changes
	 * it.
	 */
	boolean bMuted = false;

	// App
	private final int POS_TITLE = 0;

	/**
	 * Positions in Components, used by the GetControlItem, MoveControlPixels and SetText calls.
	 */
	private final int POS_MENUBAR = 1;
	private final int POS_TOOLBAR = 2;
	private final int POS_CONTROLS = 3;
	private final int POS_BILLBOARD = 4;
	private final int POS_PLAYDB = 5;
	private final int POS_RECORDDB = 6;

	// Buttons
	private final int BUTTON_DISCONNECT = 0;
	/**
	 * Indices of the two buttons inside the control panel, matching the order InitDialog adds them
	 * in.
	 */
	private final int BUTTON_MUTE = 1;

    public Main ()
    {
		try{
		// Loading by name runs the class's static initialisation before any audio starts; a
		// missing class is ignored and construction goes on.
		Class.forName("snd.gsm.LGSMEncoder");
		}
		catch(ClassNotFoundException cnfe)
		{
		}

		try{
		Class.forName("org.tritonus.sampled.convert.SampleRateConversionProvider");
		}
		catch(ClassNotFoundException cnfe)
		{
		}

   		// Applied before any component exists; if it fails, the default look and feel stays.
   		try {
            		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        	} catch (Exception e) { }
        	dbRecordLevel = new LDBDisplay();
        	dbPlayLevel = new LDBDisplay();
    }

    /**
     * Controls are created and laid out before tooltips and listeners are attached through
     * GetControlItem, and the engine is created last, after the meters sit in their panels.
     */
    public void InitDialog ()
    {
        JPanel pControls = new JPanel();
        // One row of two equal cells, Disconnect at index 0 and Mute at index 1.
        GridLayout layGridLayout1 = new GridLayout();
        layGridLayout1.setRows(1);
        layGridLayout1.setColumns(2);
        layGridLayout1.setVgap(0);
        layGridLayout1.setHgap(0);
        pControls.setLayout(layGridLayout1);

	// Add buttons to panel
	pControls.add(new JButton("Disconnect"));
        pControls.add(new JToggleButton("Mute"));

        JPanel pToolbarPanel = new JPanel();
        BorderLayout layBorderLayoutToolbar = new BorderLayout();
        pToolbarPanel.setLayout(layBorderLayoutToolbar);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        // add buttons
        String sButtonText = getParameter("BUTTON_TEXT");
        String sButtonImg = getParameter("BUTTON_IMG");
        String sButtonTooltip = getParameter("BUTTON_TOOLTIP");
        // The three parameters are parallel '|'-separated lists, and the loop stops at the
        // shortest: "A|B|C", "a.gif|b.gif" and "x|y|z" give two buttons. StringTokenizer drops
        // empty tokens, so "A||B" counts as two entries and shifts every later pairing. If any of
        // the three is absent, the toolbar stays empty.
        if((sButtonText != null) && sButtonImg != null && sButtonTooltip != null)
        {
	        StringTokenizer
	        buttonTextTokenizer = new StringTokenizer(sButtonText, "|", false);
	        StringTokenizer
	        buttonIMGTokenizer = new StringTokenizer(sButtonImg, "|", false);
	        StringTokenizer
	        buttonTooltipTokenizer = new StringTokenizer(sButtonTooltip, "|", false);
	        int i = 0;
	        while(buttonTextTokenizer.hasMoreTokens() && buttonIMGTokenizer.hasMoreTokens() && buttonTooltipTokenizer.hasMoreTokens())
	        {
	
			String text = buttonTextTokenizer.nextToken();
			String img = buttonIMGTokenizer.nextToken();
			String tip = buttonTooltipTokenizer.nextToken();
			// Image paths are resolved against the document base.
			JButton button = new JButton(text, new ImageIcon(getImage(getDocumentBase(), img)));
			button.setToolTipText(tip);
			// Only the first toolbar button gets a handler, which closes the window.
			if(i == 0)
				button.addMouseListener(new MouseAdapter()
				    {
					public void mouseClicked(MouseEvent me)
					{
						CmClose();
					    }
				    }
				);
			toolBar.add(button);
			i++;
	        }
	}

	pToolbarPanel.add(toolBar, "North");

	// Add main menu
        JMenuBar menuBar = CreateMainMenu();

	// dbLevels
        dbRecordLevel.SetLevel(new LDBMC());
        // Each meter starts from a fresh LDBMC until the engine reports real levels.
        dbPlayLevel.SetLevel(new LDBMC());

	JPanel dbPlayPanel = new JPanel();
	dbPlayPanel.setLayout(new BorderLayout());
	dbPlayPanel.add(new JLabel("Out:"), BorderLayout.WEST);
	dbPlayPanel.add(dbPlayLevel, BorderLayout.EAST);

	JPanel dbRecordPanel = new JPanel();
	dbRecordPanel.setLayout(new BorderLayout());
	dbRecordPanel.add(new JLabel("In:"), BorderLayout.WEST);
	dbRecordPanel.add(dbRecordLevel, BorderLayout.EAST);


        // Each position must equal its POS_ constant: title 0, menu 1, toolbar 2, controls 3,
        // billboard 4 (an empty label the timer fills), play meter 5, record meter 6.
        Components = new JComponent[]
        {
            new JLabel("Conduit", JLabel.LEFT),
	    menuBar,
	    pToolbarPanel,
	    pControls,
	    new JLabel(""),
	    dbPlayPanel,
	    dbRecordPanel
        };

        CreateControls(Components);

	setBackground(Color.lightGray);

        LayoutControls();

	// Set the tooltips
	((JComponent)GetControlItem(POS_CONTROLS).getComponent(0)).setToolTipText("Disconnect");
	((JComponent)GetControlItem(POS_CONTROLS).getComponent(1)).setToolTipText("Mute/Unmute");

        // Runs after CreateControls, because MapEventHandlers reaches the buttons through
        // GetControlItem.
        MapEventHandlers();
        timer = new Timer(500, new EvTimer());
	timer.start();

	// start main engine
	engine = new MainEngine(	this,
					this,
					getParameter("AUDIO_DOWNLOAD_URL"),
					getParameter("AUDIO_UPLOAD_URL")
		 		);

	// EnableControls runs before engine.Start, which does nothing in MainEngine because the player
	// and recorder already started in its constructor.
	EnableControls();
	engine.Start();

    }

	/**
	 * Stops the recorder and the player that the engine started.
	 */
	public void DestroyDialog()
	{
		engine.Stop();
	}

        public void LayoutControls()
        {
            // Rows stack downward: title at y 0, menu bar at 20, buttons at 40, record meter at
            // 70, play meter at 100, billboard at 130 and toolbar at 150. The meters and the
            // billboard get a 5 px gap above each.
            Rectangle rect = getBounds();
            // Only the width is used; each row spans it, and the fixed rows need 190 px of height
            // (150 + 40) to show fully.
            int width = rect.width;
            int height = rect.height;
	    int h;
	    int by = 0;


	    // Title	
            MoveControlPixels(POS_TITLE, 0, 0, width, h = 20);
            SetControlBorder(POS_TITLE, BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            SetFont(POS_TITLE, new Font("Dialog", Font.BOLD, 12));
            SetForeground(POS_TITLE, Color.blue);

	    // Menubar
	    by += h;
            // h is set inside each call, so the next by += h adds the height of the row just
            // placed.
            MoveControlPixels(POS_MENUBAR, 0, by, width, h = 20);
            SetControlBorder(POS_MENUBAR, BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

            // Buttons
            by += h;
            MoveControlPixels(POS_CONTROLS, 0, by, width, h = 25);

            // Record and play meters
            by += (h + 5);
            MoveControlPixels(POS_RECORDDB, 0, by, width, h = 25);
            by += (h + 5);
            MoveControlPixels(POS_PLAYDB, 0, by, width, h = 25);

            // Billboard and toolbar
            by += (h + 5);
            MoveControlPixels(POS_BILLBOARD, 0, by, width, h = 20);
            by += h;
            MoveControlPixels(POS_TOOLBAR, 0, by, width, h = 40);

            validate();
        }

	public JMenuBar CreateMainMenu ()
	{
	    JMenuBar menuBar = new JMenuBar();

	    // File Menu
	    JMenu fileMenu = new JMenu("File");
	    fileMenu.setMnemonic('F');
	    // The separator is added before Close, so it sits at the top of the menu.
	    fileMenu.addSeparator();

            JMenuItem jMenuItem = new JMenuItem("Close", 'C');
	    // Alt+F4 fires the same CmClose as a click on the item.
	    jMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
	    jMenuItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    CmClose();
		}
	    }
	    );
	    fileMenu.add(jMenuItem);
	    menuBar.add(fileMenu);

	    // Help Menu
	    JMenu helpMenu = new JMenu("Help");
	    helpMenu.setMnemonic('H');

	    jMenuItem = new JMenuItem("Help", 'H');
	    jMenuItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    CmHelp();
		}
	    }
	    );
	    helpMenu.add(jMenuItem);

	    jMenuItem = new JMenuItem("About", 'A');
	    jMenuItem.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    CmHelpAbout();
		}
	    }
	    );
	    helpMenu.add(jMenuItem);
	    menuBar.add(helpMenu);
	    return menuBar;
	}

        /**
         * Only the record meter is cleared here; spntfStop clears the play meter.
         */
        void CmStop()
	{
		engine.Stop();
                dbRecordLevel.Clear();
	}

        void CmStart()
	{
		engine.Start();
                dbRecordLevel.Clear();
	}

        private void CmHelpAbout()
	{
            LAboutBox.show(this);
	}

	private void CmHelp()
	{
            OpenWebPage(getParameter("FILE_HELP_URL"), true);
	}

        /**
         * Opens FILE_MAIN_URL and always returns true; Disconnect, the first toolbar button and
         * File > Close all arrive here.
         */
        public boolean CmClose()
	{
            OpenWebPage(getParameter("FILE_MAIN_URL"), false);
            return true;
	}

	// ChangeListener
	public void stateChanged(ChangeEvent che)
	{
		// bMuted mirrors the engine's mute state and follows the Mute toggle's selection, however
		// it changed: a click, a drag or a key.
		if(((AbstractButton)che.getSource()).isSelected() == bMuted)
			return;
		// ChangeEvents also fire on press, arm and rollover with no change of selection; the early
		// return above skips those, so each real toggle flips the engine once.
		if(bMuted)
		{
			engine.Unmute();
			bMuted = false;
		}
		else
		{
			engine.Mute();
			bMuted = true;
		}
	}

	// LSoundPlayerNotify
	public void spntfPlay(int user)
	{
	}

	/**
	 * Each output level the player reports replaces what the play meter shows.
	 */
	public void spntfLevel(LDBMC db, int user)
	{
		dbPlayLevel.SetLevel(db);
	}

	/**
	 * Playback ended: the output meter is blanked and both buttons are enabled again.
	 */
	public void spntfStop(int user)
	{
		dbPlayLevel.Clear();
		EnableControls();
	}

        public void spntfTime(LSoundTime time, int user)
	{
	}

	// LSoundRecorderNotify
   	public void srntfRecord(int user)
	{
	}

   	/**
   	 * Recording ended: the input meter is blanked and the buttons are left as they are.
   	 */
   	public void srntfStop(int user)
	{
        	dbRecordLevel.Clear();
	}

   	public void srntfTime(LSoundTime time, int user)
	{
	}

	public void srntfLevel(LDBMC db, int user)
	{
		dbRecordLevel.SetLevel(db);
	}

	/**
	 * bEnable is true here, so each call enables both buttons.
	 */
	public void EnableControls()
	{
		boolean bEnable = true;

		((AbstractButton)GetControlItem(POS_CONTROLS).getComponent(BUTTON_MUTE)).setEnabled(bEnable);
		((AbstractButton)GetControlItem(POS_CONTROLS).getComponent(BUTTON_DISCONNECT)).setEnabled(bEnable);
	}

	// Mouse events
	public void EvMouseMove(MouseEvent me)
	{
	}

	public void EvMouseOut(MouseEvent me)
	{
	}

	public void EvMouseDown(MouseEvent me)
	{
	}

	public void EvMouseUp(MouseEvent me)
	{
	}

	/**
	 * Disconnect is found by comparing the event's component with the panel child at
	 * BUTTON_DISCONNECT.
	 */
	public void EvMouseClicked(MouseEvent me)
	{
		// Mute follows its toggle's selection in stateChanged
		if(GetControlItem(POS_CONTROLS).getComponent(BUTTON_DISCONNECT) == me.getComponent())
		{
			CmClose();
		}
	}

    /**
     * This window becomes a mouse listener on both control buttons but a change listener on Mute
     * only, so Disconnect acts on clicks and Mute on selection.
     */
    private void MapEventHandlers()
    {
        JPanel pControl = (JPanel) GetControlItem(POS_CONTROLS);
        for(int i = 0; i < pControl.getComponentCount(); i++)
            ((JComponent)pControl.getComponent(i)).addMouseListener(this);
        ((AbstractButton)pControl.getComponent(BUTTON_MUTE)).addChangeListener(this);
    }

	// Applet stop
	public void stop()
	{
		// Stopping the host stops the audio too; the engine must already exist.
		engine.Stop();
	}

	// Timer events
	class EvTimer implements ActionListener
	{
		/**
		 * Index of the next billboard message, kept across ticks.
		 */
		private int currentMsg = 0;

		public EvTimer()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			// Wraps after the last message: with three messages the index runs 0, 1, 2, and then 3
			// resets to 0.
			if(currentMsg > BILLBOARD.length - 1)
				currentMsg = 0;
			SetText(POS_BILLBOARD, BILLBOARD[currentMsg]);
			currentMsg++;
			// Only the first tick uses 500 ms; every later message stays for 8000 ms. The next
			// tick was already due 500 ms on, so the timer restarts with the longer delay.
			timer.setDelay(8000);
			timer.setInitialDelay(8000);
			timer.restart();
		}
	}

    public static void main(String args[])
    {
        // The 190 passed here matches the bottom of the toolbar row in LayoutControls (150 + 40).
        new AppletHost(new Main(), "Conduit", 300, 190, args);
    }
}
