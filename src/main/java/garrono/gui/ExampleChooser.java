/*
 * Dialog listing image paths, where selecting an entry loads that file into a new PixelSet. The
 * PixelSet and the bare file name are then passed to MainWindow.setImage. The list starts from a
 * directory scan or a given array, and two buttons append a single picked file or every image in a
 * picked directory. next, previous and deleteCurrentImage change the selection, and each change
 * reaches the listener, which triggers the load.
 */
package garrono.gui;

import garrono.pixelset.PixelSet;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class ExampleChooser extends JDialog implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	
	JList list;
	JButton addImageButton, addDirectoryButton;
	MainWindow win;
	
	public ExampleChooser(MainWindow win, String imageDirectory)
	{
		// getImageFiles returns null when it finds no images, and the other constructor treats
		// null as an empty list.
		this(win, getImageFiles(imageDirectory));
	}
	
	public ExampleChooser(MainWindow win, String[] imageFiles)
	{
		setTitle("Examples");
		this.win = win;
		list = new JList();
		DefaultListModel content = new DefaultListModel();
		if(imageFiles != null) {
			for (int i = 0; i < imageFiles.length; i++)
				content.addElement(imageFiles[i]);
		}
		list.setModel(content);
		
		JScrollPane sp = new JScrollPane(list);
		
		this.getContentPane().add(sp, BorderLayout.CENTER);
		
		list.addListSelectionListener(this);
		// Selecting index 0 after the listener is registered makes the first image load during
		// construction; on an empty list nothing becomes selected.
		list.setSelectedIndex(0);
		
		setPreferredSize(new Dimension(200, 400));
		setMinimumSize(new Dimension(200, 400));
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new BorderLayout());
		
		addImageButton = new JButton("add image...");
		addDirectoryButton = new JButton("add image directory...");
		
		buttons.add(addImageButton, BorderLayout.NORTH);
		buttons.add(addDirectoryButton, BorderLayout.SOUTH);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		
		//////////////////////////////
		// Add listeners to buttons
		
		
		addImageButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// A cancelled dialog returns null and adds nothing; otherwise the absolute path is
				// appended.
				File imageFile = choseFile(".");
				if(imageFile == null) return;
				((DefaultListModel)list.getModel()).addElement(imageFile.getAbsolutePath());
			}
		});
		
		
		addDirectoryButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				File dir = choseDir(".");
				if(dir == null) return;
				try
				{
					// The canonical path is the base, so appended entries are full paths joined
					// with "/".
					String[] imageFiles = getImageFiles(dir.getCanonicalPath());
					if(imageFiles != null)
					{
						for (int i = 0; i < imageFiles.length; i++)
							((DefaultListModel)list.getModel()).addElement(imageFiles[i]);
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		});

		pack();
	}
	
	//////////////////////////////////////////////////////////////////////////
	// listener implementation: to update the current image
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events while the selection is still changing are ignored; only the settled
		// value loads an image.
		if (e.getValueIsAdjusting()) return;
		
		final String imageFile = (String)list.getSelectedValue();
		if (imageFile == null) return;
		
		// The load runs in a later event-queue task, with the wait cursor set and restored around
		// the blocking loadImage call.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
				PixelSet ps = new PixelSet();
				ps.loadImage(imageFile);
				// Cuts after the last backslash, then after the last slash, so both separators
				// work: "a/b\\c.jpg" becomes "c.jpg".
				String simplefilename = imageFile.substring(imageFile.lastIndexOf("\\")+1);
				simplefilename        = simplefilename.substring(simplefilename.lastIndexOf("/")+1);
				win.setImage(ps, simplefilename);
				setCursor (Cursor.getDefaultCursor ());
			}
		});
	}
	
	//////////////////////////////////////////////////////////////////////////
	// ACCESSORS

	public void next()
	{
		int index = list.getSelectedIndex();
		// Stops at the last entry instead of wrapping; previous likewise stops at the first.
		if (index + 1 < list.getModel().getSize()) list.setSelectedIndex(index+1);
	}

	public void previous()
	{
		int index = list.getSelectedIndex();
		if (index - 1 >= 0) list.setSelectedIndex(index-1);
		
	}

	public String getCurrentImage()
	{
		return (String)list.getSelectedValue();
	}

	public void deleteCurrentImage()
	{
		// The index is saved before removal so the selection can move to the entry that takes its
		// place.
		int s = list.getSelectedIndex();
		
		try
		{
			File f = new File((String)list.getSelectedValue());
			// If the file cannot be deleted now, it is scheduled for deletion when the JVM exits,
			// and its list entry stays.
			if (!f.delete())
			{
				System.err.println("Cannot delete "+f);
				f.deleteOnExit();
				return;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		((DefaultListModel)list.getModel()).remove(s);
		
		// Removing the last entry leaves s equal to the new size, so it steps back: removing index
		// 4 of 5 selects index 3.
		if (s == list.getModel().getSize()) s--;
		list.setSelectedIndex(s);
		this.repaint();
	}

	
	
	
	//////////////////////////////////////////////////////////////////////////
	// AUXILIARY METHODS
	
	private static File choseDir(String directory)
	{
		JFileChooser fc = new JFileChooser(directory);
		fc.setFileFilter(new FileFilter(){
			@Override
			public String getDescription()
			{
				return "*";
			}

			@Override
			public boolean accept(File f)
			{
				return f.isDirectory();
			}
		});
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) return fc.getSelectedFile();
		return null;
	}
	
	public static File choseFile(String directory)
	{
		JFileChooser fc = new JFileChooser(directory);
		
		fc.setFileFilter(new FileFilter()
		{
			@Override
			public String getDescription()
			{
				return "*";
			}

			@Override
			public boolean accept(File f)
			{
				// Directories are accepted so the chooser can navigate into them; files match by
				// case-sensitive suffix, so ".JPG" is not shown.
				if (f.isDirectory()) return true;
				if (f.isFile() && 
				   (  f.getName().endsWith(".jpg") 
				   || f.getName().endsWith(".jpeg") 
				   || f.getName().endsWith(".gif") 
				   || f.getName().endsWith(".png"))) return true;
				return false;
			}
		});
		
		fc.setMultiSelectionEnabled(false);
		int returnVal = fc.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) return fc.getSelectedFile();
		return null;
	}
	
	public static String[] getImageFiles(String directory)
	{
		if (directory == null) return null;
		
		File file=new File(directory);
		File[] res = file.listFiles(new java.io.FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				if (f.isFile())
				{
					if (   f.getName().endsWith(".jpg") 
					    || f.getName().endsWith(".jpeg") 
					    || f.getName().endsWith(".gif") 
					    || f.getName().endsWith(".png")) return true;
				}
				else
				if (f.isDirectory()) getImageFiles(f.getPath());
				
				return false;
			}
		});
		// listFiles returns null when the path is not a readable directory; both that and an empty
		// result make the method return null.
		if (res == null || res.length == 0)
		{
			System.out.println("No images in "+directory);
			return null;
		}
		
		String[] paths = new String[res.length];
		// Paths are built as directory + "/" + name rather than from each File's own path.
		for (int i = 0; i < res.length; i++) paths[i] = directory+"/"+res[i].getName(); 
		return paths;
	}


}
