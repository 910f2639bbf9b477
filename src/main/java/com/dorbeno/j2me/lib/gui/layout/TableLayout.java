package com.dorbeno.j2me.lib.gui.layout;

import com.dorbeno.j2me.lib.gfx.Rect;
import com.dorbeno.j2me.lib.gui.control.Control;

import javax.microedition.lcdui.Graphics;

/**
 * Layout that arranges components into a table (rows and columns) for
 * adding cells to the table use the setCell method.
 */

public class TableLayout extends Layout
{
	public Control[][]	cells;									// the cells of the table
	public int[][]		cellWeights;							// the weights for the way the width of each cell should be divided up
	public int[][]		cellFlags;								// the flags for the cells
	public int[]		rowWeights;								// the weights for the way the height of the rows should be divided up
	public int			rowCount;								// the number of rows the table has

	Rect				savedBounds;
	Rect				clipRect			= new Rect(0, 0, 0, 0);

	/**
	 * Creates new table layout.
	 * @param rows Number of rows in table.
	 */
	public TableLayout(int rows, String build)
	{
		super(build);
		allocateRows(rows);
	}

	/**
	 * Creates new table layout.
	 * @param rows Number of rows in table.
	 */
	public TableLayout(int rows)
	{
		allocateRows(rows);
	}

	private void allocateRows(int rows)
	{
		this.rowCount = rows;
		this.cells = new Control[rows][];
		this.cellWeights = new int[rows][];
		this.cellFlags = new int[rows][];
		this.rowWeights = new int[rows];
	}

	/**
	 * sets how many cells in a specified row and the weight for the row
	 * @param row     which row to define
	 * @param count   number of cells to define for the row
	 * @param weight  row's weight
	 */
	public final void defineRow(int row, int count, int weight)
	{
		// Cell weights start at 1 and flags start at 0; setCell replaces them.
		this.rowWeights[row] = weight;
		this.cellWeights[row] = new int[count];
		for (int c = 0; c < count; c++)
			this.cellWeights[row][c] = 1;
		this.cellFlags[row] = new int[count];
		this.cells[row] = new Control[count];
	}

	/**
	 * sets the weight of a row in the table
	 * @param row  which row
	 * @param w    the weight to set the row to
	 */
	public final void setRowWeight(int row, int w, int b)
	{
		// The third argument is ignored.
		rowWeights[row] = w;
	}

	/**
	 * sets a cell in the table to specifed values
	 * @param row    cell row index
	 * @param col    cell column index
	 * @param w      cell weight
	 * @param flags  alignment flags for the cell
	 * @param c      control placed in the cell
	 */
	public final void setCell(int row, int col, Control c, int w, int flags)
	{
		this.cellWeights[row][col] = w;
		this.cellFlags[row][col] = flags;
		this.cells[row][col] = c;
	}

	public void onEnter()
	{
		layoutChildren();
	}

	public void onLeave()
	{
		for (int c = 0; c < this.rowCount; c++)
		{
			if (this.cells[c] == null)
				continue;
			for (int d = 0; d < this.cells[c].length; d++)
			{
				Control control = this.cells[c][d];
				if (control instanceof Layout)
					((Layout) control).onLeave();
			}
		}
	}

	/**
	 * generates position and sizes for each cell of the table
	 */
	public void layoutChildren()
	{
		try
		{
			int totalWeight = 0;
			int rc = this.rowCount;
			// Rows with a negative weight have a fixed height and are left out of the weight
			// total.
			for (int c = 0; c < rc; c++)
				if (this.rowWeights[c] >= 0)
					totalWeight += this.rowWeights[c];

			int[] offset = new int[rc];
			int[] cellDepth = new int[rc];

			int at = 0;
			int spareWeight = 0;
			int blankHeight = this.bounds.height;

			for (int c = 0; c < rc; c++)
			{
				short fixedHeight = 0;

				if (this.cells[c] != null)
					for (int d = 0; d < this.cells[c].length; d++)
						if (this.cells[c][d] != null)
						{
							try
							{
								this.cells[c][d].update();
								// A row's fixed height is the tallest cell after update(); a cell
								// whose update throws keeps its old height.
								fixedHeight = (fixedHeight > this.cells[c][d].bounds.height) ? fixedHeight : this.cells[c][d].bounds.height;
							}
							catch (Exception e)
							{
							}
						}

				if (this.rowWeights[c] < 0)
					at += fixedHeight;
			}


			blankHeight -= at;

			// With no free height or no weighted rows the table shrinks to the fixed rows' height;
			// totalWeight 1 prevents division by zero below.
			if (blankHeight == 0 || totalWeight == 0)
			{
				// all row sizes are preset. this table will use up actual space rather than say 100% of layout space.
				blankHeight = 0;
				totalWeight = 1;
				this.bounds.height = (short) at;
			}

			int fixedAt = 0;

			for (int c = 0; c < rc; c++)
			{
				// A row's top is the sum of the fixed rows above it plus its share of the free
				// height. For example, weights 1,1 and a free height of 100 put the second row at
				// 50.
				offset[c] = fixedAt + ((spareWeight * blankHeight) / totalWeight);

				if (this.rowWeights[c] >= 0)
					spareWeight += this.rowWeights[c];
				else
				{
					short maxFixedHeight = 0;

					if (this.cells[c] != null)
						for (int d = 0; d < this.cells[c].length; d++)
							if (this.cells[c][d] != null)
								maxFixedHeight = (maxFixedHeight > this.cells[c][d].bounds.height) ? maxFixedHeight
										: this.cells[c][d].bounds.height;

					fixedAt += maxFixedHeight;
				}

				// The row depth is the difference of cumulative offsets, so integer rounding never
				// opens gaps between rows.
				cellDepth[c] = fixedAt + ((spareWeight * blankHeight) / totalWeight) - offset[c];
			}

			int maxWidth = 0;

			for (int c = 0; c < rc; c++)
			{
				if (this.cellWeights[c] != null)
				{
					int displaceX = 0;
					int compoundCellWeight = 0;
					int overallWidth = 0;
					int widthAt = 0;
					int wlen = this.bounds.width;

					for (int d = 0; d < this.cellWeights[c].length; d++)
						if (this.cellWeights[c][d] >= 0)
							compoundCellWeight += this.cellWeights[c][d];
						else
							overallWidth += this.cells[c][d].bounds.width;

					wlen = this.bounds.width - overallWidth;

					if (wlen == 0 || compoundCellWeight == 0)
					{
						// all cell widths are preset. this table will use up actual space rather than 100%
						// of layout space.
						wlen = 0;
						compoundCellWeight = 1;

						// maxWidth tracks the widest row and becomes the table width at the end.
						maxWidth = (maxWidth > overallWidth) ? maxWidth : overallWidth;
					}
					else
						maxWidth = this.bounds.width;

					try
					{
						for (int d = 0; d < this.cellWeights[c].length; d++)
						{
							Control cell = this.cells[c][d];
							if (cell != null)
							{
								// Cell edges come from cumulative weight and fixed width, just
								// like the row offsets, so adjacent cells meet exactly.
								int widthOffset = displaceX + ((widthAt * wlen) / compoundCellWeight);
								int heightOffset = offset[c];

								if (this.cellWeights[c][d] >= 0)
									widthAt += this.cellWeights[c][d];
								else
									displaceX += cell.bounds.width;

								int cwid = displaceX + ((widthAt * wlen) / compoundCellWeight) - widthOffset;
								int chei = cellDepth[c];

								// flag 2: center vertically
								if ((this.cellFlags[c][d] & 2) != 0)
								{
									if ((chei - cell.bounds.height) > 0)
										cell.bounds.y = (short) (heightOffset + ((chei - cell.bounds.height) / 2));
									else
									{
										cell.bounds.y = (short) heightOffset;
										cell.bounds.height = (short) chei;
									}
								}
								else
								{
									cell.bounds.y = (short) heightOffset;
									cell.bounds.height = (short) chei;
								}

								// flag 1: center horizontally
								if ((this.cellFlags[c][d] & 1) != 0)
								{
									// A centred control keeps its width even if it is wider than
									// the cell; without flag 1 it fills the cell width.
									if ((cwid - cell.bounds.width) > 0)
										cell.bounds.x = (short) (widthOffset + ((cwid - cell.bounds.width) / 2));
									else
										cell.bounds.x = (short) widthOffset;
								}
								else
								{
									cell.bounds.x = (short) widthOffset;
									cell.bounds.width = (short) cwid;
								}

								if (cell instanceof Layout)
									((Layout) cell).layoutChildren();
							}
							else
								widthAt += this.cellWeights[c][d];
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			
			if (maxWidth != 0)
				this.bounds.width = (short) maxWidth;
		}
		catch (Exception e)
		{
		}
	}

	public void paint (Graphics g)
	{
		for (int c = 0; c < this.rowCount; c++)
		{
			if (this.cells[c] == null)
				continue;
			// Rows with zero weight are not painted; fixed rows with a negative weight still are.
			if (this.rowWeights[c] == 0)
				continue;

			for (int d = 0; d < this.cells[c].length; d++)
			{
				Control control = this.cells[c][d];

				try
				{
					if (control != null)
					{
						// keep the control's own bounds so they can be restored after painting
						this.savedBounds = control.bounds;
						//Make coordinates absolute before changing the clip.
						clipRect.x = (short)(this.bounds.x + control.bounds.x);
						clipRect.y = (short)(this.bounds.y + control.bounds.y);
						clipRect.width = (short)( (((clipRect.x + control.bounds.width) < (this.bounds.x + this.bounds.width))
							? (clipRect.x + control.bounds.width) : (this.bounds.x + this.bounds.width)) - clipRect.x );
						clipRect.height = (short)( (((clipRect.y + control.bounds.height) < (this.bounds.y + this.bounds.height))
							? (clipRect.y + control.bounds.height) : (this.bounds.y + this.bounds.height)) - clipRect.y );
						
						if (clipRect.width > 0 && clipRect.height > 0)
						{
							// The control paints with the clipped rectangle as its bounds;
							// afterwards its own bounds are restored. clipRect is shared, so
							// painting is not reentrant.
							control.bounds = clipRect;
							control.paint(g);//Draw with modified clip.
						}
						
						control.bounds = this.savedBounds;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void tick()
	{
		for (int c = 0; c < this.rowCount; c++)
		{
			if (this.cells[c] == null)
				continue;
			for (int d = 0; d < this.cells[c].length; d++)
			{
				Control control = this.cells[c][d];
				if (control != null && control instanceof Layout)
					((Layout) control).tick();
			}
		}
	}
}
