/*
 * Cuts one Sprite into a grid of Sprite3D cells along column and row edges, lays those cells out
 * around a shared pivot and position, and presents the whole grid as one BoxShape. GridBuilder
 * collects edge pairs and passes them to the constructor. The constructor pads the edges with 0
 * and the sprite's width or height, computes resize weights, builds cells with matching texture
 * sub-ranges and lays them out. Resizing grows or shrinks only the odd-numbered columns and rows,
 * in proportion to those weights, then re-measures and re-lays out the grid. Colour, scale and
 * rotation setters forward to every non-null cell, while the matching getters read the first
 * non-null cell.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import java.util.ArrayList;

/**
 * A grid of cells, where a cell may be null or it may be a Sprite3D.
 * Cell sizes are based on the user's definition of columns and rows.
 */
public class GridSprite implements BoxShape  {
	
	/**
	 * Indexed [column][row]. A cell is null where its column or row has no positive span, and
	 * every loop in this class skips those.
	 */
	public Sprite3D cells[][];
	public Sprite sprite;
	/**
	 * Padded copies of the builder's edges, with 0 first and the sprite's width or height last, so
	 * cell c spans edges[c] to edges[c + 1].
	 */
	int columnEdges[];
	int rowEdges[];
	/**
	 * One weight per odd-numbered cell column or row, each being its share of their total span.
	 * The resize setters split a size change by these weights.
	 */
	float columnWeights[];
	float rowWeights[];
	/**
	 * Position given to every cell alike; layoutCells supplies each cell's offset from it.
	 */
	Vector3 position;
	/**
	 * Measured grid size written by updateSize; nothing in this class writes size.z.
	 */
	Vector3 size;	
	/**
	 * Starts at half of size and is the point each cell's offset is measured from; the half-size
	 * getters return it.
	 */
	Vector3 pivot;	
	
	Object userData;
	
	short flags = 0;
	int vertexCount;
	/**
	 * These fields back the BoxShape accessors, paired as follows. setAppIndex stores index for
	 * getAppIndex, and setGrabPointer stores depth for getGrabPointer. setOn stores
	 * selected for isOn, and setInputEnabled stores visible for isInputEnabled. withDragLimited stores
	 * dragging for isDragLimited, and withReleasedOnMove stores hovered for isReleasedOnMove.
	 */
	int index = -1;
	int depth = -1;
	boolean visible = true;
	boolean enabled = false;
	boolean selected = false;
	PointFilter category = null;
	Filter listener = null;
	Vector3 delta = new Vector3();
	Vector3 anchor = new Vector3();
	boolean dragging = false;
	boolean hovered = false;
	
	/**
	 * Collects edge pairs against one sprite; the centred variants read that sprite's width or
	 * height to place their pair.
	 */
	public static class GridBuilder {
		ArrayList<Integer> columnEdges = new ArrayList<Integer>();
		ArrayList<Integer> rowEdges = new ArrayList<Integer>();
		Sprite sprite;
		public GridBuilder(Sprite sprite) {
			this.sprite = sprite;
		}
		/**
		 * Edges are kept in call order, not sorted. A pair that lands out of order gives a span
		 * that is not positive, and buildCells leaves its cells null.
		 */
		public GridBuilder addColumn(int position, int width) {
			columnEdges.add(position);
			columnEdges.add(position + width);
			return this;
		}
		/**
		 * Centres by truncating to int, so a 65-wide sprite and width 20 give edges 22 and 42.
		 */
		public GridBuilder addCenteredColumn(int width) {
			int x = (int)((sprite.getWidth() - width)/2);
			columnEdges.add(x);
			columnEdges.add(x + width);			
			return this;
		}		
		/**
		 * Same centring on height, so a 64-high sprite and height 20 give row edges 22 and 42.
		 */
		public GridBuilder addCenteredRow(int height) {
			int y = (int)((sprite.getHeight() - height)/2);
			rowEdges.add(y);
			rowEdges.add(y + height);			
			return this;
		}		
		/**
		 * Unboxes the edge lists into arrays for the constructor to pad. An empty builder
		 * therefore yields a single cell covering the whole sprite.
		 */
		public GridSprite build() {
			int columnEdgeCopy[] = new int[columnEdges.size()];
			int rowEdgeCopy[] = new int[rowEdges.size()];
			for (int i = 0; i < columnEdgeCopy.length; i++)
				columnEdgeCopy[i] = columnEdges.get(i);
			for (int i = 0; i < rowEdgeCopy.length; i++)
				rowEdgeCopy[i] = rowEdges.get(i);
			return new GridSprite(sprite, columnEdgeCopy, rowEdgeCopy);
		}
	}

	/**
	 * Weights cover only the odd cell columns, whose spans run from edge x to edge x+1 for x = 1,
	 * 3, 5. With padded edges [0, 22, 42, 64] there are (4 - 1) / 2 = 1 such column, 20 wide, so
	 * its weight is 20 / 20 = 1. Rows follow the same rule.
	 */
	private void computeWeights() {
		int numColumns = (columnEdges.length - 1)/2;
		int numRows = (rowEdges.length - 1)/2;
		
		columnWeights = new float[numColumns];
		rowWeights = new float[numRows];
		
		float columnSize = 0;
		// x starts at 1 and steps by 2, so only the odd cell columns are summed.
		for (int x = 1, column = 0; column < numColumns; column++, x +=2) {
			columnSize += (columnEdges[x+1] - columnEdges[x]);			
		}
		
		for (int x = 1, column = 0; column < numColumns; column++, x +=2) {
			columnWeights[column] = ((float)(columnEdges[x+1] - columnEdges[x]))/columnSize;
		}		

		float rowSize = 0;
		for (int x = 1, row = 0; row < numRows; row++, x += 2) {
			rowSize += (rowEdges[x+1] - rowEdges[x]);			
		}
		
		for (int x = 1, row = 0; row < numRows; row++, x += 2) {
			rowWeights[row] = ((float)(rowEdges[x+1] - rowEdges[x]))/rowSize;
		}		
	}

	/**
	 * position, size and pivot must exist before buildCells, which writes them; computeWeights
	 * only reads the padded edges.
	 */
	public GridSprite(Sprite tex, int[] columnEdges, int[] rowEdges) {
		sprite = tex;
		// Two extra slots hold the 0 start and the sprite-size end around the caller's edges.
		this.columnEdges = new int[columnEdges.length + 2];
		this.rowEdges = new int[rowEdges.length + 2];
		
		this.columnEdges[0] = 0;
		this.rowEdges[0] = 0;
		this.columnEdges[this.columnEdges.length - 1] = (int) tex.getWidth();
		this.rowEdges[this.rowEdges.length - 1] = (int) tex.getHeight();				
		for (int i = 0; i < columnEdges.length; i++) {
			this.columnEdges[i + 1] = columnEdges[i];			
		}
		for (int i = 0; i < rowEdges.length; i++) {
			this.rowEdges[i + 1] = rowEdges[i];
		}
		this.position = new Vector3();
		this.size = new Vector3();
		this.pivot = new Vector3();
		computeWeights();
		buildCells();
	}
	
	/**
	 * Each cell maps its column edges to a matching U sub-range of the sprite's U to U2 span,
	 * scaled by edge over sprite width. Row edges are mirrored through height minus edge, so row 0
	 * ends at the sprite's V2. Edges [0, 22, 42, 64] on a 64-wide sprite with U from 0 to 1 give
	 * column 1 a U range of 0.34375 to 0.65625.
	 */
	private void buildCells() {
		int numColumns = columnEdges.length - 1;
		int numRows = rowEdges.length - 1;
		
		// One slot per span between consecutive padded edges, so edges [0, 22, 42, 64] give three
		// columns.
		cells = new Sprite3D[numColumns][numRows];
		
		for (int column = 0; column < numColumns; column++) {
			int width = columnEdges[column + 1] - columnEdges[column];
			// Spans of zero or less, such as the first column when one is added at position 0, get
			// no cell.
			if (width > 0) {
				for (int row = 0; row < numRows; row++) {
					int height = rowEdges[row + 1] - rowEdges[row];
					if (height > 0) {
						cells[column][row] = new Sprite3D(this.sprite);
						cells[column][row].setU(sprite.getU() + ((sprite.getU2() - sprite.getU()) * ((float)columnEdges[column]/sprite.getWidth())));
						cells[column][row].setU2(sprite.getU() + ((sprite.getU2() - sprite.getU()) * ((float)columnEdges[column + 1]/sprite.getWidth())));
						cells[column][row].setV(sprite.getV() + ((sprite.getV2() - sprite.getV()) * ((sprite.getHeight() - rowEdges[row + 1])/sprite.getHeight())));
						cells[column][row].setV2(sprite.getV() + ((sprite.getV2() - sprite.getV()) * ((sprite.getHeight() - rowEdges[row])/sprite.getHeight() )));
						cells[column][row].setWidthAndHeight(width, height);
					}					
				}		
			}
		}
		// Size is measured before the pivot is set to its centre, and the cells are positioned
		// before layoutCells offsets them.
		updateSize();
		pivot.x = size.x/2;
		pivot.y = size.y/2;
		applyPosition();
		layoutCells();
	}
	
	/**
	 * Width sums, for each column, the width of its first non-null cell. Height sums the non-null
	 * cell heights in the first column that holds any cell. Columns 22, 20 and 22 wide give width
	 * 64. This relies on the cells of a column sharing a width and the cells of a row sharing a
	 * height, as buildCells creates them and the resize setters keep them.
	 */
	public void updateSize() {
		this.size.x = 0;
		this.size.y = 0;
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					this.size.x += cells[column][row].getWidth();
					break;
				}
			}
		}
		for (int column = 0; column < cells.length; column++) {
			// done stops the scan after the first column that has cells, so later columns add no
			// height.
			boolean done = false;
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					this.size.y += cells[column][row].getHeight();
					done = true;
				}
			}
			if (done)
				break;		
		}
	}
	
	/**
	 * Every cell gets the grid's own position; any offset between cells comes from layoutCells.
	 */
	private void applyPosition() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setPosition(position.x, position.y, position.z);
				}
			}
		}
	}
	
	/**
	 * Walks the columns in order and, within each column, the rows in order. Each cell gets pivot
	 * minus the running offset as its half-width and half-height. With pivot.x at 32 and columns
	 * 22 and 20 wide, column 1 gets 32 - 22 = 10 and column 2 gets 32 - 42 = -10. Null cells add
	 * no offset.
	 */
	private void layoutCells() {
		float x = 0f;
		float y;
		
		for (int column = 0; column < cells.length; column++) {
			y = 0;
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setHalfWidthAndHeight(pivot.x - x, pivot.y - y);
					y += cells[column][row].getHeight();
				}
			}
			// x advances once per column, by the width of that column's first non-null cell.
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					x += cells[column][row].getWidth();
					break;
				}
			}
		}
	}	
	
	
	@Override
	public boolean isOn() {
		return selected;
	}

	@Override
	public void setOn(boolean on) {
		this.selected = on;
	}

	@Override
	public boolean isInputEnabled() {
		return visible;
	}

	@Override
	public void setInputEnabled(boolean enabled) {
		this.visible = enabled;
	}
	@Override
	public void update(float delta) {
		// Forwards the frame delta to each non-null cell.
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].update(delta);
				}
			}
		}
	}

	@Override
	public void render(MeshBatch batch, Environment environment) {
		// Draws each non-null cell with the same batch and environment, column by column.
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].render(batch, environment);
				}
			}
		}
	}


	@Override
	public int getAppIndex() {
		return index;
	}

	@Override
	public void setAppIndex(int index) {
		this.index = index;
	}

	@Override
	public int getGrabPointer() {
		return depth;
	}

	@Override
	public void setGrabPointer(int pointer) {
		this.depth = pointer;
	}

	/**
	 * Reused across getVertexData calls; it is allocated once, at the length of the first corner
	 * cell's data.
	 */
	float vertices[];
	
	@Override
	public float[] getVertexData() {
		// Each corner comes from the grid's corner cell. When that cell is null, it comes from the
		// diagonal neighbour one column and one row inward.
		float topLeft[] = (cells[0][0] != null ? cells[0][0].getVertexData() : cells[1][1].getVertexData());		
		float bottomLeft[] = (cells[cells.length-1][0] != null ? cells[cells.length-1][0].getVertexData() : cells[cells.length-2][1].getVertexData());		
		float bottomRight[] = (cells[cells.length-1][cells[0].length-1] != null ? cells[cells.length-1][cells[0].length-1].getVertexData() : cells[cells.length-2][cells[0].length-2].getVertexData());		
		float topRight[] = (cells[0][cells[0].length-1] != null ? cells[0][cells[0].length-1].getVertexData() : cells[1][cells[0].length-2].getVertexData());		
		
		if (vertices == null)			
			vertices = new float[topLeft.length];
		// vertices are 9 floats apart; copy the position of each corner vertex from its corner cell
		int index = 0;
		// Vertex k comes from corner k. Vertex 0 is taken from cells[0][0], vertex 1 from the last
		// column's first row, vertex 2 from the last column's last row and vertex 3 from the first
		// column's last row. The other floats keep whatever the reused array last held.
		for (int i = 0; i < 3; i++, index++)
			vertices[index] = topLeft[index];
		index = 9;
		for (int i = 0; i < 3; i++, index++)
			vertices[index] = bottomLeft[index];
		index = 18;
		for (int i = 0; i < 3; i++, index++)
			vertices[index] = bottomRight[index];
		index = 27;
		for (int i = 0; i < 3; i++, index++)
			vertices[index] = topRight[index];		
		
		// The same array is returned on every call, so a caller holding it sees later calls
		// overwrite it.
		return vertices;
	}

	/**
	 * Mesh-level values (indices, counts, flags, texture, colour, scale, rotation) are read from
	 * the first non-null cell, scanning column by column. The setters write every cell, which
	 * keeps that first cell representative. The fallback return values apply only when no cell
	 * exists.
	 */
	@Override
	public short[] getIndexData() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getIndexData();
				}
			}
		}
		return null;
	}

	@Override
	public int getVertexCount() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getVertexCount();
				}
			}
		}
		return 0;
	}

	@Override
	public int getIndexCount() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getIndexCount();
				}
			}
		}
		return 0;
	}

	@Override
	public int getFlags() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getFlags();
				}
			}
		}
		return 1029;
	}

	@Override
	public Texture getTexture() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getTexture();
				}
			}
		}
		return null;
	}

	@Override
	public BoundingBox initBuffers() {
		return null;
	}

	@Override
	public short getHitShape() {
		return flags;
	}

	@Override
	public BoxShape withHitShape(short hitShape) {
		flags = hitShape;
		return this;
	}

	@Override
	public float getX() {
		return position.x;
	}

	@Override
	public float getY() {
		return position.y;
	}

	@Override
	public float getZ() {
		return position.z;
	}

	@Override
	public Vector3 getPosition() {
		// Returns the live vector. Writing it directly does not move the cells until a position
		// setter runs applyPosition.
		return position;
	}

	@Override
	public void setX(float x) {
		position.x = x;
		applyPosition();
	}

	@Override
	public void setY(float y) {
		position.y = y;
		applyPosition();		
	}

	@Override
	public void setZ(float z) {
		position.z = z;
		applyPosition();		
	}

	@Override
	public void setPositionXY(float x, float y) {
		position.x = x;
		position.y = y;
		applyPosition();		
	}

	@Override
	public void setPosition(float x, float y, float z) {
		position.x = x;
		position.y = y;
		position.z = z;
		applyPosition();
	}

	@Override
	public void setPosition(Vector3 position) {
		// Copies the values, so later changes to the argument do not move the grid.
		this.position.set(position);
		applyPosition();
	}

	@Override
	public float getWidth() {
		return this.size.x;
	}

	@Override
	public float getHeight() {
		return this.size.y;
	}

	@Override
	public float getDepth() {
		return this.size.z;
	}

	@Override
	public void setWidth(float width) {
		if (width == this.size.x)
			return;
		// Only the odd cell columns change, each by diff times its weight. Setting a 64-wide grid
		// whose column 1 has weight 1 to 104 adds 40 to that column, making it 60, while the outer
		// columns keep 22. pivot keeps its value, so layoutCells measures offsets from it
		// unchanged.
		float diff = width - this.size.x;
		// column starts at 1 and steps by 2 while i counts 0, 1, 2, matching the order in which
		// computeWeights fills columnWeights.
		for (int column = 1, i = 0; column < cells.length; column+=2, i++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setWidth(cells[column][row].getWidth() + (diff * columnWeights[i]));
				}
			}
		}
		updateSize();
		layoutCells();
	}

	@Override
	public void setHeight(float height) {
		if (height == this.size.y)
			return;
		// Mirrors setWidth on the odd rows; i restarts in each column so every row uses its own
		// weight.
		float diff = height - this.size.y;
		for (int column = 0; column < cells.length; column++) {
			for (int row = 1, i = 0; row < cells[column].length; row+=2, i++) {
				if (cells[column][row] != null) {
					cells[column][row].setHeight(cells[column][row].getHeight() + (diff * rowWeights[i]));
				}
			}
		}
		updateSize();
		layoutCells();
	}

	@Override
	public void setDepth(float depth) {
		// Depth is not used for Sprite3D
	}

	@Override
	public void setWidthAndHeight(float width, float height) {
		// Applies the setWidth and setHeight splits together but skips their equal-size checks. An
		// unchanged dimension has a diff of 0 and adds nothing.
		float diffx = width - this.size.x;
		for (int column = 1, i = 0; column < cells.length; column+=2, i++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setWidth(cells[column][row].getWidth() + (diffx * columnWeights[i]));
				}
			}
		}
		float diffy = height - this.size.y;
		for (int column = 0; column < cells.length; column++) {
			for (int row = 1, i = 0; row < cells[column].length; row+=2, i++) {
				if (cells[column][row] != null) {
					cells[column][row].setHeight(cells[column][row].getHeight() + (diffy * rowWeights[i]));
				}
			}
		}
		updateSize();
		layoutCells();		
	}

	@Override
	public void setSize(float width, float height, float depth) {
		setWidthAndHeight(width, height);
		// Depth is not used for Sprite3D
	}

	@Override
	public Color getColor() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getColor();
				}
			}
		}
		return null;
	}

	@Override
	public void setColor(Color color) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setColor(color);
				}
			}
		}		
	}

	@Override
	public void setColorRgb(float r, float g, float b) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					// Each cell keeps its own alpha; only red, green and blue change.
					cells[column][row].setColorRgba(r, g, b, cells[column][row].getAlpha());
				}
			}
		}				
	}

	@Override
	public void setColorRgba(float r, float g, float b, float a) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setColorRgba(r, g, b, a);
				}
			}
		}				
	}

	@Override
	public float getAlpha() {
		Color color = getColor();
		return color.a;
	}

	@Override
	public void setAlpha(float a) {
		// Writes alpha into the colour read from the first non-null cell, then pushes that colour
		// to every cell, so all cells also take that cell's red, green and blue. With no cells,
		// getColor gives null and nothing changes.
		Color color = getColor();
		if (color == null)
			return;
		color.a = a;
		setColor(color);
	}

	@Override
	public float getScaleX() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getScaleX();
				}
			}
		}
		return 1;		
	}

	@Override
	public float getScaleY() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getScaleY();
				}
			}
		}
		return 1;		
	}

	@Override
	public float getScaleZ() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getScaleZ();
				}
			}
		}
		return 1;		
	}

	@Override
	public void setScaleX(float scaleX) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setScaleX(scaleX);
				}
			}
		}		
	}

	@Override
	public void setScaleY(float scaleY) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setScaleY(scaleY);
				}
			}
		}		
		
	}

	@Override
	public void setScaleZ(float scaleZ) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setScaleZ(scaleZ);
				}
			}
		}				
	}

	@Override
	public void setScaleXY(float scaleX, float scaleY) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setScaleXY(scaleX, scaleY);
				}
			}
		}				
	}

	@Override
	public void setScale(float scaleX, float scaleY, float scaleZ) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setScale(scaleX, scaleY, scaleZ);
				}
			}
		}					
	}

	@Override
	public void setScale(float scale) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setScale(scale);
				}
			}
		}						
	}

	@Override
	public float getRotationX() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getRotationX();
				}
			}
		}
		return 0f;
	}

	@Override
	public float getRotationY() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getRotationY();
				}
			}
		}
		return 0f;
	}

	@Override
	public float getRotationZ() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getRotationZ();
				}
			}
		}
		return 0f;
	}

	@Override
	public int getRotationOrder() {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					return cells[column][row].getRotationOrder();
				}
			}
		}
		return 0;
	}

	public void setRotationOrder(int rotationOrder) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setRotationOrder(rotationOrder);
				}
			}
		}							
		
	}

	public void setSelectedAll(boolean value) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					// Forwards value to setDoubleSided on each non-null cell.
					cells[column][row].setDoubleSided(value);
				}
			}
		}							
		
	}

	@Override
	public void setRotationX(float degrees) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setRotationX(degrees);
				}
			}
		}								
	}

	@Override
	public void setRotationY(float degrees) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setRotationY(degrees);
				}
			}
		}										
	}

	@Override
	public void setRotationZ(float degrees) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setRotationZ(degrees);
				}
			}
		}										
	}

	@Override
	public void setRotationAngles(float rx, float ry, float rz) {
		for (int column = 0; column < cells.length; column++) {
			for (int row = 0; row < cells[column].length; row++) {
				if (cells[column][row] != null) {
					cells[column][row].setRotationAngles(rx, ry, rz);
				}
			}
		}										
	}

	@Override
	public float getHalfWidth() {
		return pivot.x;
	}

	@Override
	public float getHalfHeight() {
		return pivot.y;
	}

	@Override
	public float getHalfDepth() {
		return pivot.z;
	}

	@Override
	public void setHalfWidth(float halfWidth) {
		// A new pivot re-runs layoutCells, so every cell's offset is measured from the new point;
		// cell sizes and position are untouched.
		pivot.x = halfWidth;
		layoutCells();
	}

	@Override
	public void setHalfHeight(float halfHeight) {
		pivot.y = halfHeight;
		layoutCells();
	}

	@Override
	public void setHalfDepth(float halfDepth) {
		// layoutCells reads only pivot.x and pivot.y, so this changes what getHalfDepth returns
		// without moving any cell.
		pivot.z = halfDepth;
		layoutCells();
	}

	@Override
	public void setHalfWidthAndHeight(float halfWidth, float halfHeight) {
		pivot.x = halfWidth;
		pivot.y = halfHeight;	
		layoutCells();
	}

	@Override
	public void setHalfSize(float halfWidth, float halfHeight, float halfDepth) {
		pivot.x = halfWidth;
		pivot.y = halfHeight;	
		pivot.z = halfDepth;	
		layoutCells();
	}

	@Override
	public PointFilter getPointFilter() {
		return category;
	}
	@Override
	public BoxShape withPointFilter(PointFilter category) {
		this.category = category;
		return this;
	}
	@Override
	public Filter getFilter() {
		return listener;
	}

	/**
	 * anchor is the reference that setDragPoint subtracts from. An anchor of (10, 5, 0)
	 * and a drag point of (14, 2, 0) make getDragDelta return (4, -3, 0).
	 */
	@Override
	public void setDragAnchor(Vector3 point) {
		anchor.set(point);		
	}

	
	@Override
	public void setDragPoint(Vector3 point) {
		delta.set(point.x - anchor.x, point.y - anchor.y, point.z - anchor.z);
	}

	@Override
	public Vector3 getDragDelta() {
		// Returns the stored vector itself, which the next setDragPoint overwrites in place.
		return delta;
	}

	@Override
	public boolean isDragLimited() {
		return dragging;
	}

	@Override
	public BoxShape withDragLimited(boolean limited) {
		this.dragging = limited;
		return this;
	}

	@Override
	public boolean isReleasedOnMove() {
		return hovered;
	}

	@Override
	public BoxShape withReleasedOnMove(boolean released) {
		this.hovered = released;
		return this;
	}

	@Override
	public void setUserData(Object userData) {
		this.userData = userData;		
	}

	@Override
	public Object getUserData() {
		return userData;
	}
}
